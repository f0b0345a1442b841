/*
 * Maps Articles_Table objects to the ARTICLES table for greenDAO. createTable and dropTable manage
 * the schema; bindValues copies the five fields into statement parameters, and the two readEntity
 * methods copy a cursor row back, one into a new object and one into an existing one. The key type
 * is Void, so readKey, getKey and updateKeyAfterInsert all return null and the DAO keeps no
 * per-row identity.
 */
package com.garnera.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ARTICLES".
 * Id is the article's position inside its category and starts again at 1 in every category, so
 * the table has no primary key: rows are found by Cat_ref_id and Article_id.
 */
public class Articles_Table_Dao extends AbstractDao<Articles_Table, Void> {

    public static final String TABLENAME = "ARTICLES";

    /**
     * Properties of entity Articles_Table.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The false flag marks Id as not a primary key even though its column is named _id, so the
         * DAO handles it like any other column.
         */
        public final static Property Id = new Property(0, Long.class, "id", false, "_id");
        public final static Property Cat_ref_id = new Property(1, Long.class, "catRefId", false, "CAT_REF_ID");
        public final static Property Article_id = new Property(2, Long.class, "articleId", false, "ARTICLE_ID");
        public final static Property Article_name = new Property(3, String.class, "articleName", false, "ARTICLE_NAME");
        public final static Property Article_thumb = new Property(4, String.class, "articleThumb", false, "ARTICLE_THUMB");
    }

    public Articles_Table_Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // '_id' is a plain INTEGER column with no PRIMARY KEY, so it does not alias SQLite's rowid
        // and duplicate values are allowed. Column order must match the Property ordinals that
        // binding and reading rely on.
        db.execSQL("CREATE TABLE " + constraint + "'ARTICLES' (" +
                "'_id' INTEGER ," + // 0: id
                "'CAT_REF_ID' INTEGER ," + // 1: catRefId
                "'ARTICLE_ID' INTEGER ," + // 2: articleId
                "'ARTICLE_NAME' TEXT ," + // 3: articleName
                "'ARTICLE_THUMB' TEXT);"); // 4: articleThumb
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL throw; either way
        // every stored article is removed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARTICLES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Articles_Table entity) {
        // Resets all five parameters to NULL, so any field left null below is written as NULL
        // rather than a value from an earlier bind.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameter indexes are one-based: ordinal 0 binds at 1, and articleThumb, ordinal 4,
            // binds at 5.
            stmt.bindLong(1, id);
        }

        Long catRefId = entity.getCatRefId();
        if (catRefId != null) {
            stmt.bindLong(2, catRefId);
        }

        Long articleId = entity.getArticleId();
        if (articleId != null) {
            stmt.bindLong(3, articleId);
        }

        String articleName = entity.getArticleName();
        if (articleName != null) {
            stmt.bindString(4, articleName);
        }

        String articleThumb = entity.getArticleThumb();
        if (articleThumb != null) {
            stmt.bindString(5, articleThumb);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    /** @inheritdoc */
    @Override
    public Articles_Table readEntity(Cursor cursor, int offset) {
        // Reads from offset onward in ordinal order; with offset 0, column 3 becomes articleName.
        // The isNull checks keep a NULL integer column from being read as 0.
        Articles_Table entity = new Articles_Table(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // catRefId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // articleId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // articleName
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // articleThumb
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Articles_Table entity, int offset) {
        // Overwrites every field of an existing object, setting fields to null for NULL columns,
        // so nothing from its earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCatRefId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setArticleId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setArticleName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setArticleThumb(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Articles_Table entity, long rowId) {
        // Keyless table: the row id is not kept.
        return null;
    }

    /** @inheritdoc */
    @Override
    public Void getKey(Articles_Table entity) {
        return null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
