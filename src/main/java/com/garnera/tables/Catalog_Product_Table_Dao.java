/*
 * Maps Catalog_Product_Table objects to and from the CATALOG_PRODUCT SQLite table on top of
 * greenDAO's AbstractDao. AbstractDao supplies the generic insert, load, query, update and delete
 * calls and calls back into the overrides here. createTable and dropTable manage the schema.
 * bindValues turns an entity into statement parameters, and the two readEntity methods turn a
 * cursor row back into one. Column positions 0 to 5 must stay in the same order in Properties, the
 * CREATE TABLE text, bindValues (shifted by one) and readEntity, because each step relies on
 * position rather than name.
 */
package com.garnera.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CATALOG_PRODUCT".
 * Subcatg_pro_ref_id is -1 for products that hang directly on their catalog.
 */
public class Catalog_Product_Table_Dao extends AbstractDao<Catalog_Product_Table, Long> {

    /**
     * The table name that greenDAO uses when it builds its generated SQL for this DAO.
     */
    public static final String TABLENAME = "CATALOG_PRODUCT";

    /**
     * Properties of entity Catalog_Product_Table.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag makes _id the entity key. The last argument of each
         * Property is the SQL column name that QueryBuilder conditions use.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Catg_pro_ref_id = new Property(1, Long.class, "catalogId", false, "CATG_PRO_REF_ID");
        public final static Property Subcatg_pro_ref_id = new Property(2, Long.class, "subCatalogId", false, "SUBCATG_PRO_REF_ID");
        public final static Property Product_id = new Property(3, Long.class, "productId", false, "PRODUCT_ID");
        public final static Property Product_name = new Property(4, String.class, "productName", false, "PRODUCT_NAME");
        public final static Property Product_img = new Property(5, String.class, "productImage", false, "PRODUCT_IMG");
    }

    public Catalog_Product_Table_Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Declaring _id as INTEGER PRIMARY KEY makes it the SQLite row id, so SQLite fills it when
        // an insert leaves it NULL.
        db.execSQL("CREATE TABLE " + constraint + "'CATALOG_PRODUCT' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CATG_PRO_REF_ID' INTEGER ," + // 1: catalogId
                "'SUBCATG_PRO_REF_ID' INTEGER ," + // 2: subCatalogId
                "'PRODUCT_ID' INTEGER ," + // 3: productId
                "'PRODUCT_NAME' TEXT ," + // 4: productName
                "'PRODUCT_IMG' TEXT);"); // 5: productImage
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping deletes every stored row. With ifExists false, a missing table makes execSQL
        // throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CATALOG_PRODUCT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Catalog_Product_Table entity) {
        // greenDAO reuses prepared statements, and a null field below is simply not bound. Without
        // this clear, that parameter would keep the previous entity's value instead of becoming
        // NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // Parameter indexes are one-based, so column position n binds at index n+1. For example,
        // productName at position 4 binds at index 5. An unbound id lets SQLite assign the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long catalogId = entity.getCatalogId();
        if (catalogId != null) {
            stmt.bindLong(2, catalogId);
        }

        Long subCatalogId = entity.getSubCatalogId();
        if (subCatalogId != null) {
            stmt.bindLong(3, subCatalogId);
        }

        Long productId = entity.getProductId();
        if (productId != null) {
            stmt.bindLong(4, productId);
        }

        String productName = entity.getProductName();
        if (productName != null) {
            stmt.bindString(5, productName);
        }

        String productImage = entity.getProductImage();
        if (productImage != null) {
            stmt.bindString(6, productImage);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which is nonzero when the row
        // comes from a join. The key is the first of those columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Catalog_Product_Table readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first because getLong returns 0 for a NULL column,
        // which would turn a missing reference into a real-looking id.
        Catalog_Product_Table entity = new Catalog_Product_Table(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // catalogId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // subCatalogId
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // productId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // productName
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // productImage
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Catalog_Product_Table entity, int offset) {
        // Refreshes an existing instance in place, reading the same columns in the same order as
        // the constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCatalogId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSubCatalogId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setProductId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setProductName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setProductImage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Catalog_Product_Table entity, long rowId) {
        // Called with the row id that the insert returned. Writing it into the entity lets later
        // update, delete and refresh calls find the row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Catalog_Product_Table entity) {
        // An entity that was never inserted, or a null entity, yields a null key.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True lets greenDAO update and refresh instances of this entity in place.
        return true;
    }
}
