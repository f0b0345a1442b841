/*
 * Maps AddToFav_Table objects to and from the ADD_TO_FAV SQLite table for greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, and bindValues writes an entity into a prepared
 * statement. The readEntity and readKey methods turn a cursor row back into an entity or a key,
 * while updateKeyAfterInsert and getKey keep the product id equal to the row id. Column positions
 * 0 to 2 are shared by the Properties, the CREATE statement, the bind indices and the cursor
 * offsets, so adding or moving a column means changing all four together.
 */
package com.garnera.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ADD_TO_FAV".
 * One row per favourite product, keyed by the product id.
 */
public class AddToFav_Table_Dao extends AbstractDao<AddToFav_Table, Long> {

    public static final String TABLENAME = "ADD_TO_FAV";

    /**
     * Properties of entity AddToFav_Table.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the cursor offset used below and one less than the statement bind
         * index.
         */
        public final static Property Product_id = new Property(0, Long.class, "productId", true, "PRODUCT_ID");
        public final static Property Product_image = new Property(1, String.class, "productImage", false, "PRODUCT_IMAGE");
        public final static Property Product_name = new Property(2, String.class, "productName", false, "PRODUCT_NAME");
    }

    public AddToFav_Table_Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY makes PRODUCT_ID the SQLite row id. Inserting with a null id
        // therefore gets the next free row id, and a plain insert of an id already present breaks
        // the key constraint.
        db.execSQL("CREATE TABLE " + constraint + "'ADD_TO_FAV' (" +
                "'PRODUCT_ID' INTEGER PRIMARY KEY ," + // 0: productId
                "'PRODUCT_IMAGE' TEXT ," + // 1: productImage
                "'PRODUCT_NAME' TEXT);"); // 2: productName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ADD_TO_FAV'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AddToFav_Table entity) {
        // The statement is reused from one entity to the next; clearing it first makes a null
        // field bind as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long productId = entity.getProductId();
        if (productId != null) {
            // Statement parameters count from 1, so column ordinal 0 binds at index 1.
            stmt.bindLong(1, productId);
        }

        String productImage = entity.getProductImage();
        if (productImage != null) {
            stmt.bindString(2, productImage);
        }

        String productName = entity.getProductName();
        if (productName != null) {
            stmt.bindString(3, productName);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; with offset 2, the
        // product id is read from column 2.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public AddToFav_Table readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull before it is read, so a NULL column gives a null field
        // rather than 0 or an empty string.
        AddToFav_Table entity = new AddToFav_Table(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // productId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // productImage
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // productName
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AddToFav_Table entity, int offset) {
        // Fills an existing object in place instead of creating one, so code already holding that
        // object sees the reloaded values.
        entity.setProductId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProductImage(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProductName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AddToFav_Table entity, long rowId) {
        // Because PRODUCT_ID is the row id, the new row id is the product id; storing it gives an
        // entity inserted with a null id its assigned key.
        entity.setProductId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(AddToFav_Table entity) {
        // Returns null both for a null entity and for one whose id has not yet been set.
        return entity != null ? entity.getProductId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
