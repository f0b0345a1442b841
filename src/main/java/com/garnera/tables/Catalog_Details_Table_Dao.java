/*
 * Maps Catalog_Details_Table objects to the CATALOG_DETAILS table for greenDAO. createTable and
 * dropTable manage the schema, bindValues moves the four fields into statement parameters, and
 * readEntity builds or refreshes an object from a cursor row. With a Void key type the key hooks
 * all return null, so the DAO tracks no row identity.
 */
package com.garnera.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CATALOG_DETAILS".
 * Keyless: rows are found by Catg_ref_id and Product_id, or searched through Product_desc_search.
 */
public class Catalog_Details_Table_Dao extends AbstractDao<Catalog_Details_Table, Void> {

    public static final String TABLENAME = "CATALOG_DETAILS";

    /**
     * Properties of entity Catalog_Details_Table.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * All four properties are non-key (false); ordinals 0 to 3 fix each column's slot for
         * binding and reading.
         */
        public final static Property Catg_ref_id = new Property(0, Long.class, "catalogRefId", false, "CATG_REF_ID");
        public final static Property Product_id = new Property(1, Long.class, "productId", false, "PRODUCT_ID");
        public final static Property Product_desc = new Property(2, String.class, "productDesc", false, "PRODUCT_DESC");
        public final static Property Product_desc_search = new Property(3, String.class, "productDescSearch", false, "PRODUCT_DESC_SEARCH");
    }

    public Catalog_Details_Table_Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column is a primary key or NOT NULL, so rows may repeat exactly and any column may
        // hold NULL; the column order here has to stay in step with the Property ordinals.
        db.execSQL("CREATE TABLE " + constraint + "'CATALOG_DETAILS' (" +
                "'CATG_REF_ID' INTEGER ," + // 0: catalogRefId
                "'PRODUCT_ID' INTEGER ," + // 1: productId
                "'PRODUCT_DESC' TEXT ," + // 2: productDesc
                "'PRODUCT_DESC_SEARCH' TEXT);"); // 3: productDescSearch
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists false makes execSQL throw when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CATALOG_DETAILS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Catalog_Details_Table entity) {
        // Clearing resets every parameter to NULL first, so a null description is written as NULL
        // instead of a stale string.
        stmt.clearBindings();

        Long catalogRefId = entity.getCatalogRefId();
        if (catalogRefId != null) {
            stmt.bindLong(1, catalogRefId);
        }

        Long productId = entity.getProductId();
        if (productId != null) {
            stmt.bindLong(2, productId);
        }

        String productDesc = entity.getProductDesc();
        if (productDesc != null) {
            // productDesc has ordinal 2, so it binds at one-based index 3; productDescSearch
            // follows at 4.
            stmt.bindString(3, productDesc);
        }

        String productDescSearch = entity.getProductDescSearch();
        if (productDescSearch != null) {
            stmt.bindString(4, productDescSearch);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so there is nothing to read.
        return null;
    }

    /** @inheritdoc */
    @Override
    public Catalog_Details_Table readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal; for offset 4, PRODUCT_DESC_SEARCH comes from
        // column 7. isNull is checked before getLong so a NULL id stays null instead of reading as
        // 0.
        Catalog_Details_Table entity = new Catalog_Details_Table(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // catalogRefId
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // productId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // productDesc
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // productDescSearch
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Catalog_Details_Table entity, int offset) {
        // Refreshes an existing object in place, writing all four fields so none keeps a value
        // from before.
        entity.setCatalogRefId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProductId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setProductDesc(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setProductDescSearch(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Catalog_Details_Table entity, long rowId) {
        // Keyless table: the row id is not kept.
        return null;
    }

    /** @inheritdoc */
    @Override
    public Void getKey(Catalog_Details_Table entity) {
        return null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
