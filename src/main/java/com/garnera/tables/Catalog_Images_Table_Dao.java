/*
 * Maps Catalog_Images_Table objects to the CATALOG_IMAGES table for greenDAO, with id as a Long
 * primary key. createTable and dropTable manage the schema; bindValues writes all five fields into
 * a statement, and readKey and the readEntity methods read them back from a cursor. After an
 * insert, updateKeyAfterInsert stores the new row id in the entity so getKey can return it.
 */
package com.garnera.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CATALOG_IMAGES".
 * Id is assigned by SQLite on insert.
 */
public class Catalog_Images_Table_Dao extends AbstractDao<Catalog_Images_Table, Long> {

    public static final String TABLENAME = "CATALOG_IMAGES";

    /**
     * Properties of entity Catalog_Images_Table.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * true marks Id as the primary key, which matches the DAO's Long key type.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Pro_img_cat_ref_id = new Property(1, Long.class, "proImgCatRefId", false, "PRO_IMG_CAT_REF_ID");
        public final static Property Product_ref_id = new Property(2, Long.class, "productRefId", false, "PRODUCT_REF_ID");
        public final static Property Image_url = new Property(3, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property Caption = new Property(4, String.class, "caption", false, "CAPTION");
    }

    public Catalog_Images_Table_Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY makes '_id' an alias of SQLite's rowid, so an insert with a NULL id
        // gets a new row id and an insert reusing an existing id fails with a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "'CATALOG_IMAGES' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'PRO_IMG_CAT_REF_ID' INTEGER ," + // 1: proImgCatRefId
                "'PRODUCT_REF_ID' INTEGER ," + // 2: productRefId
                "'IMAGE_URL' TEXT ," + // 3: imageUrl
                "'CAPTION' TEXT);"); // 4: caption
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CATALOG_IMAGES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Catalog_Images_Table entity) {
        // Resets every parameter to NULL; an entity whose id is null then leaves parameter 1 NULL
        // and the database assigns the id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long proImgCatRefId = entity.getProImgCatRefId();
        if (proImgCatRefId != null) {
            stmt.bindLong(2, proImgCatRefId);
        }

        Long productRefId = entity.getProductRefId();
        if (productRefId != null) {
            stmt.bindLong(3, productRefId);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            // imageUrl has ordinal 3 and binds at index 4, because statement parameters count from
            // 1.
            stmt.bindString(4, imageUrl);
        }

        String caption = entity.getCaption();
        if (caption != null) {
            stmt.bindString(5, caption);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's slice of the cursor; a NULL there yields
        // null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Catalog_Images_Table readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset plus 4 in ordinal order; with offset 5, caption comes
        // from column 9.
        Catalog_Images_Table entity = new Catalog_Images_Table(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // proImgCatRefId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // productRefId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imageUrl
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // caption
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Catalog_Images_Table entity, int offset) {
        // Overwrites all five fields of an object already in memory, the id included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProImgCatRefId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setProductRefId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCaption(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Catalog_Images_Table entity, long rowId) {
        // Copies the new row id into the entity: an image inserted with id null that receives row
        // id 12 reports getId() 12 afterwards, and 12 is also returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Catalog_Images_Table entity) {
        // A null entity gives a null key instead of throwing; an entity that was never inserted
        // also gives null.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
