/*
 * Maps Article_Details_Table objects to and from the ARTICLE_DETAILS SQLite table for greenDAO's
 * AbstractDao, with Void as the key type. bindValues copies the eight fields into a prepared
 * statement, and the readEntity methods rebuild or refill an object from a cursor row. The key
 * methods all return null, so no object is linked to its row by key. The ordinals 0 to 7 in
 * Properties, the CREATE column order, the bind indices 1 to 8 and the cursor offsets have to
 * change together.
 */
package com.garnera.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ARTICLE_DETAILS".
 * Keyless: rows are found by Cat_ref_id and Article_id. Date holds the unix time as text.
 */
public class Article_Details_Table_Dao extends AbstractDao<Article_Details_Table, Void> {

    public static final String TABLENAME = "ARTICLE_DETAILS";

    /**
     * Properties of entity Article_Details_Table.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Every property has the primary-key flag set to false, which matches the Void key type of
         * this DAO.
         */
        public final static Property Cat_ref_id = new Property(0, Long.class, "catRefId", false, "CAT_REF_ID");
        public final static Property Article_id = new Property(1, Long.class, "articleId", false, "ARTICLE_ID");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public final static Property Date = new Property(3, String.class, "date", false, "DATE");
        public final static Property Last_comment_id = new Property(4, Long.class, "lastCommentId", false, "LAST_COMMENT_ID");
        public final static Property Phone_enquiry = new Property(5, Integer.class, "phoneEnquiry", false, "PHONE_ENQUIRY");
        public final static Property Comments_enabled = new Property(6, String.class, "commentsEnabled", false, "COMMENTS_ENABLED");
        public final static Property Mail_enquiry = new Property(7, Integer.class, "mailEnquiry", false, "MAIL_ENQUIRY");
    }

    public Article_Details_Table_Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column is declared PRIMARY KEY, so each row has only SQLite's hidden rowid, and
        // inserting the same article twice leaves two rows.
        db.execSQL("CREATE TABLE " + constraint + "'ARTICLE_DETAILS' (" +
                "'CAT_REF_ID' INTEGER ," + // 0: catRefId
                "'ARTICLE_ID' INTEGER ," + // 1: articleId
                "'DESCRIPTION' TEXT ," + // 2: description
                "'DATE' TEXT ," + // 3: date
                "'LAST_COMMENT_ID' INTEGER ," + // 4: lastCommentId
                "'PHONE_ENQUIRY' INTEGER ," + // 5: phoneEnquiry
                "'COMMENTS_ENABLED' TEXT ," + // 6: commentsEnabled
                "'MAIL_ENQUIRY' INTEGER);"); // 7: mailEnquiry
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARTICLE_DETAILS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Article_Details_Table entity) {
        // The statement is reused between entities; clearing its bindings makes each null field
        // bind as SQL NULL rather than the previous entity's value.
        stmt.clearBindings();

        // Bind indices are the ordinals plus one, so catRefId goes to 1 and mailEnquiry to 8.
        Long catRefId = entity.getCatRefId();
        if (catRefId != null) {
            stmt.bindLong(1, catRefId);
        }

        Long articleId = entity.getArticleId();
        if (articleId != null) {
            stmt.bindLong(2, articleId);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(4, date);
        }

        Long lastCommentId = entity.getLastCommentId();
        if (lastCommentId != null) {
            stmt.bindLong(5, lastCommentId);
        }

        Integer phoneEnquiry = entity.getPhoneEnquiry();
        if (phoneEnquiry != null) {
            // The Integer is widened to long for bindLong and read back with getInt, so only
            // values within the int range come back unchanged.
            stmt.bindLong(6, phoneEnquiry);
        }

        String commentsEnabled = entity.getCommentsEnabled();
        if (commentsEnabled != null) {
            stmt.bindString(7, commentsEnabled);
        }

        Integer mailEnquiry = entity.getMailEnquiry();
        if (mailEnquiry != null) {
            stmt.bindLong(8, mailEnquiry);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so every row yields null regardless of offset.
        return null;
    }

    /** @inheritdoc */
    @Override
    public Article_Details_Table readEntity(Cursor cursor, int offset) {
        // With offset 0, columns 0 to 7 fill the arguments in order. A NULL column gives null;
        // otherwise, for example, an INTEGER 1 in column 5 becomes phoneEnquiry 1.
        Article_Details_Table entity = new Article_Details_Table(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // catRefId
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // articleId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // date
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // lastCommentId
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // phoneEnquiry
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // commentsEnabled
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // mailEnquiry
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Article_Details_Table entity, int offset) {
        // Refills an existing object's eight fields in place instead of creating a new one.
        entity.setCatRefId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setArticleId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastCommentId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setPhoneEnquiry(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setCommentsEnabled(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMailEnquiry(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
    }

    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Article_Details_Table entity, long rowId) {
        // Keyless table: the row id is not kept.
        return null;
    }

    /** @inheritdoc */
    @Override
    public Void getKey(Article_Details_Table entity) {
        // Always null, for loaded and newly inserted objects alike, because the entity has no key
        // field.
        return null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
