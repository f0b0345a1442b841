/*
 * Maps Catalog_Product_Read_Table objects to the CATALOG_PRODUCT_READ table for greenDAO.
 * createTable and dropTable manage the schema, bindValues writes the three ids into a statement,
 * and the readEntity methods read them back from a cursor row. The key type is Void, so readKey,
 * getKey and updateKeyAfterInsert answer null and the DAO keeps no per-row identity.
 */
package com.garnera.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CATALOG_PRODUCT_READ".
 * One row per product the user has opened; keyless (added in schema version 9).
 */
public class Catalog_Product_Read_Table_Dao extends AbstractDao<Catalog_Product_Read_Table, Void> {

    public static final String TABLENAME = "CATALOG_PRODUCT_READ";

    /**
     * Properties of entity Catalog_Product_Read_Table.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 set each id's position in the cursor and, plus one, its statement
         * parameter index.
         */
        public final static Property Catalog_id = new Property(0, Long.class, "catalogId", false, "CATALOG_ID");
        public final static Property Sub_catalog_id = new Property(1, Long.class, "subCatalogId", false, "SUB_CATALOG_ID");
        public final static Property Product_id = new Property(2, Long.class, "productId", false, "PRODUCT_ID");
    }

    public Catalog_Product_Read_Table_Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // There is no primary key, unique or NOT NULL constraint, so the same three ids can be
        // stored more than once and any of them can be NULL.
        db.execSQL("CREATE TABLE " + constraint + "'CATALOG_PRODUCT_READ' (" +
                "'CATALOG_ID' INTEGER ," + // 0: catalogId
                "'SUB_CATALOG_ID' INTEGER ," + // 1: subCatalogId
                "'PRODUCT_ID' INTEGER);"); // 2: productId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists false makes execSQL throw if the table was never created.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CATALOG_PRODUCT_READ'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Catalog_Product_Read_Table entity) {
        // Starts from all-NULL parameters, so a null sub-catalog id is stored as NULL rather than
        // a value left from a previous bind.
        stmt.clearBindings();

        Long catalogId = entity.getCatalogId();
        if (catalogId != null) {
            stmt.bindLong(1, catalogId);
        }

        Long subCatalogId = entity.getSubCatalogId();
        if (subCatalogId != null) {
            stmt.bindLong(2, subCatalogId);
        }

        Long productId = entity.getProductId();
        if (productId != null) {
            // productId has ordinal 2 and binds at index 3.
            stmt.bindLong(3, productId);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so nothing is read.
        return null;
    }

    /** @inheritdoc */
    @Override
    public Catalog_Product_Read_Table readEntity(Cursor cursor, int offset) {
        // With offset 2, catalogId comes from column 2, subCatalogId from 3 and productId from 4;
        // isNull keeps a NULL from being read as 0.
        Catalog_Product_Read_Table entity = new Catalog_Product_Read_Table(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // catalogId
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // subCatalogId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // productId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Catalog_Product_Read_Table entity, int offset) {
        // Refreshes an existing object; every field is overwritten, with null for NULL columns.
        entity.setCatalogId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSubCatalogId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setProductId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Catalog_Product_Read_Table entity, long rowId) {
        // Keyless table: the row id is not kept.
        return null;
    }

    /** @inheritdoc */
    @Override
    public Void getKey(Catalog_Product_Read_Table entity) {
        return null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
