/*
 * Maps Advertisement_Images_Table objects to and from the ADVERTISEMENT_IMAGES SQLite table for
 * greenDAO's AbstractDao. createTable and dropTable manage the schema, and bindValues copies an
 * entity into a prepared statement. The two readEntity methods and readKey turn a cursor row back
 * into an object or its key, and updateKeyAfterInsert copies the assigned row id into the entity.
 * The ordinals 0 to 3 in Properties, the column order in CREATE, the bind indices 1 to 4 and the
 * cursor offsets must all stay in step.
 */
package com.garnera.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ADVERTISEMENT_IMAGES".
 * Id is a plain INTEGER PRIMARY KEY (no AUTOINCREMENT): after deleteAll the next inserts are
 * numbered from 1 again, which the screens rely on when they step through the ads by Id.
 * Type_desc holds the value the ad's type names (a link, data or "none").
 */
public class Advertisement_Images_Table_Dao extends AbstractDao<Advertisement_Images_Table, Long> {

    public static final String TABLENAME = "ADVERTISEMENT_IMAGES";

    /**
     * Properties of entity Advertisement_Images_Table.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is named _id, the name Android's CursorAdapter requires when a cursor
         * over this table is shown in a list.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Thumbnail_image_url = new Property(1, String.class, "thumbnailImageUrl", false, "THUMBNAIL_IMAGE_URL");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Type_desc = new Property(3, String.class, "typeDesc", false, "TYPE_DESC");
    }

    public Advertisement_Images_Table_Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY makes _id the SQLite row id, so a null id on insert receives the
        // next free row id.
        db.execSQL("CREATE TABLE " + constraint + "'ADVERTISEMENT_IMAGES' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'THUMBNAIL_IMAGE_URL' TEXT ," + // 1: thumbnailImageUrl
                "'TYPE' TEXT ," + // 2: type
                "'TYPE_DESC' TEXT);"); // 3: typeDesc
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ADVERTISEMENT_IMAGES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Advertisement_Images_Table entity) {
        // The compiled statement is reused; without clearing it, a null field would keep whatever
        // value the previous entity bound at that index.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indices are the ordinals plus one: id at 1, thumbnail URL at 2, type at 3, type
            // description at 4.
            stmt.bindLong(1, id);
        }

        String thumbnailImageUrl = entity.getThumbnailImageUrl();
        if (thumbnailImageUrl != null) {
            stmt.bindString(2, thumbnailImageUrl);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }

        String typeDesc = entity.getTypeDesc();
        if (typeDesc != null) {
            stmt.bindString(4, typeDesc);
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
    public Advertisement_Images_Table readEntity(Cursor cursor, int offset) {
        // With offset 3, id is read from column 3 and typeDesc from column 6. A NULL in any column
        // gives null rather than 0 or "".
        Advertisement_Images_Table entity = new Advertisement_Images_Table(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // thumbnailImageUrl
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // typeDesc
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Advertisement_Images_Table entity, int offset) {
        // Overwrites every field of an object that already exists, so references held elsewhere
        // see the reloaded row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setThumbnailImageUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTypeDesc(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Advertisement_Images_Table entity, long rowId) {
        // Called after an insert with SQLite's new row id, which equals _id here. Storing it lets
        // later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Advertisement_Images_Table entity) {
        // Gives null for a null entity as well as for one not yet inserted.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
