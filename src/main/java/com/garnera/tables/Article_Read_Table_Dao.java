/*
 * Maps Article_Read_Table objects to the ARTICLE_READ table for greenDAO. createTable and
 * dropTable manage the schema, bindValues writes an entity's two fields into a prepared statement,
 * and the two readEntity methods turn a cursor row back into an entity, either new or existing.
 * Because the key type is Void, every key hook answers null, so the DAO keeps no per-row identity.
 */
package com.garnera.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ARTICLE_READ".
 * One row per article read; keyless, because article ids repeat across categories.
 */
public class Article_Read_Table_Dao extends AbstractDao<Article_Read_Table, Void> {

    public static final String TABLENAME = "ARTICLE_READ";

    /**
     * Properties of entity Article_Read_Table.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 and 1 give each column's position: bindValues uses the ordinal plus one as
         * the parameter index, and readEntity reads the column at offset plus the ordinal.
         */
        public final static Property Category_id = new Property(0, Long.class, "categoryId", false, "CATEGORY_ID");
        public final static Property Read_article_id = new Property(1, Long.class, "readArticleId", false, "READ_ARTICLE_ID");
    }

    public Article_Read_Table_Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here must match the Property ordinals, since reads and binds go by
        // position; neither column is NOT NULL, so either may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "'ARTICLE_READ' (" +
                "'CATEGORY_ID' INTEGER ," + // 0: categoryId
                "'READ_ARTICLE_ID' INTEGER);"); // 1: readArticleId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARTICLE_READ'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Article_Read_Table entity) {
        // Clearing first leaves every parameter NULL, so a null field is stored as NULL instead of
        // keeping a value bound for an earlier entity if the statement is reused.
        stmt.clearBindings();

        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(1, categoryId);
        }

        Long readArticleId = entity.getReadArticleId();
        if (readArticleId != null) {
            stmt.bindLong(2, readArticleId);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so nothing is read from the cursor.
        return null;
    }

    /** @inheritdoc */
    @Override
    public Article_Read_Table readEntity(Cursor cursor, int offset) {
        // offset is the cursor column of this entity's first field, so with offset 3 categoryId
        // comes from column 3 and readArticleId from column 4; each isNull check keeps a NULL from
        // being read as 0.
        Article_Read_Table entity = new Article_Read_Table(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // categoryId
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // readArticleId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Article_Read_Table entity, int offset) {
        entity.setCategoryId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setReadArticleId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
    }

    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Article_Read_Table entity, long rowId) {
        // Keyless table: the row id is not kept.
        return null;
    }

    /** @inheritdoc */
    @Override
    public Void getKey(Article_Read_Table entity) {
        return null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
