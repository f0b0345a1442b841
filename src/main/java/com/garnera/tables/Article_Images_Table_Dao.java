/*
 * Maps Article_Images_Table objects to and from the ARTICLE_IMAGES SQLite table for greenDAO's
 * AbstractDao. bindValues writes an entity's six fields into a prepared statement, and readEntity
 * and readKey read them back from a cursor starting at a given offset. updateKeyAfterInsert stores
 * the row id SQLite assigned, so the entity can then be updated or deleted by key. Ordinals 0 to 5
 * in Properties, the CREATE column order, the bind indices 1 to 6 and the cursor offsets must stay
 * aligned.
 */
package com.garnera.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ARTICLE_IMAGES".
 * Id is assigned by SQLite on insert.
 */
public class Article_Images_Table_Dao extends AbstractDao<Article_Images_Table, Long> {

    public static final String TABLENAME = "ARTICLE_IMAGES";

    /**
     * Properties of entity Article_Images_Table.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is _id, the column name Android's CursorAdapter expects in a cursor.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Cat_ref_id = new Property(1, Long.class, "catRefId", false, "CAT_REF_ID");
        public final static Property Article_ref_id = new Property(2, Long.class, "articleRefId", false, "ARTICLE_REF_ID");
        public final static Property Image_url = new Property(3, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property Caption = new Property(4, String.class, "caption", false, "CAPTION");
        public final static Property Thumbnail_url = new Property(5, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
    }

    public Article_Images_Table_Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY makes _id the SQLite row id, so inserting with a null id gets the
        // next free row id.
        db.execSQL("CREATE TABLE " + constraint + "'ARTICLE_IMAGES' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CAT_REF_ID' INTEGER ," + // 1: catRefId
                "'ARTICLE_REF_ID' INTEGER ," + // 2: articleRefId
                "'IMAGE_URL' TEXT ," + // 3: imageUrl
                "'CAPTION' TEXT ," + // 4: caption
                "'THUMBNAIL_URL' TEXT);"); // 5: thumbnailUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARTICLE_IMAGES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Article_Images_Table entity) {
        // The statement is shared across inserts; clearing it makes an unset field bind NULL
        // instead of the last entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Statement parameters start at 1, so ordinal 0 (id) binds at 1 and thumbnailUrl at 6.
            stmt.bindLong(1, id);
        }

        Long catRefId = entity.getCatRefId();
        if (catRefId != null) {
            stmt.bindLong(2, catRefId);
        }

        Long articleRefId = entity.getArticleRefId();
        if (articleRefId != null) {
            stmt.bindLong(3, articleRefId);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(4, imageUrl);
        }

        String caption = entity.getCaption();
        if (caption != null) {
            stmt.bindString(5, caption);
        }

        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(6, thumbnailUrl);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, leaving the rest of the row unread.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Article_Images_Table readEntity(Cursor cursor, int offset) {
        // With offset 2, id comes from column 2 and thumbnailUrl from column 7. A NULL column
        // yields null rather than 0 or "".
        Article_Images_Table entity = new Article_Images_Table(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // catRefId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // articleRefId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imageUrl
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // caption
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // thumbnailUrl
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Article_Images_Table entity, int offset) {
        // Overwrites all six fields of an existing object, so code already holding it sees the
        // reloaded row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCatRefId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setArticleRefId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCaption(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setThumbnailUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Article_Images_Table entity, long rowId) {
        // The new row id is the _id value, so after this an entity inserted with a null id carries
        // its real key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Article_Images_Table entity) {
        // Null for a null entity and for one that has not been inserted yet.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
