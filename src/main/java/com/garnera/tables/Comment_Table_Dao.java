/*
 * Maps Comment_Table objects to the two-column COMMENT SQLite table through greenDAO's
 * AbstractDao. The article id is itself the primary key, so loading, updating or deleting by key
 * uses the article id directly. bindValues and the readEntity methods copy the two fields by
 * position 0 and 1, which must match Properties and the CREATE TABLE text.
 */
package com.garnera.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "COMMENT".
 * One row per article, keyed by the article id: the last comment id seen for it.
 */
public class Comment_Table_Dao extends AbstractDao<Comment_Table, Long> {

    public static final String TABLENAME = "COMMENT";

    /**
     * Properties of entity Comment_Table.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The article id is flagged as primary key, so there is no separate _id column here.
         */
        public final static Property Article_id = new Property(0, Long.class, "articleId", true, "ARTICLE_ID");
        public final static Property Last_comment_id = new Property(1, Long.class, "lastCommentId", false, "LAST_COMMENT_ID");
    }

    public Comment_Table_Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ARTICLE_ID as INTEGER PRIMARY KEY makes the article id the SQLite row id. A second row
        // for the same article fails a plain insert, while greenDAO's insertOrReplace overwrites
        // the stored comment id.
        db.execSQL("CREATE TABLE " + constraint + "'COMMENT' (" +
                "'ARTICLE_ID' INTEGER PRIMARY KEY ," + // 0: articleId
                "'LAST_COMMENT_ID' INTEGER);"); // 1: lastCommentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'COMMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Comment_Table entity) {
        // Clears the reused statement so that a null field binds as NULL instead of keeping an
        // earlier value.
        stmt.clearBindings();

        Long articleId = entity.getArticleId();
        if (articleId != null) {
            stmt.bindLong(1, articleId);
        }

        Long lastCommentId = entity.getLastCommentId();
        if (lastCommentId != null) {
            stmt.bindLong(2, lastCommentId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the article id in the first of this entity's columns, starting at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Comment_Table readEntity(Cursor cursor, int offset) {
        Comment_Table entity = new Comment_Table(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // articleId
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // lastCommentId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Comment_Table entity, int offset) {
        entity.setArticleId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLastCommentId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Comment_Table entity, long rowId) {
        // With articleId set, the row id equals it and this changes nothing. If articleId was
        // null, SQLite chose the row id and it becomes the article id.
        entity.setArticleId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Comment_Table entity) {
        // Returns the article id, or null for a null entity.
        return entity != null ? entity.getArticleId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
