/*
 * Maps Catalog_Table objects to the CATALOG SQLite table through greenDAO's AbstractDao, which
 * drives the generic data calls and calls the overrides here. bindValues writes an entity's fields
 * into a reused insert or update statement by column position. readEntity rebuilds or refreshes an
 * entity from a cursor starting at a given offset. Properties, the CREATE TABLE column list, the
 * bind indexes and the cursor offsets must all agree on the same order 0 to 4.
 */
package com.garnera.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CATALOG".
 * Is_sub_catalog "n" means the catalog's products hang on it directly, with no sub-catalogs.
 */
public class Catalog_Table_Dao extends AbstractDao<Catalog_Table, Long> {

    /**
     * Table name that greenDAO uses in the SQL it generates for this DAO.
     */
    public static final String TABLENAME = "CATALOG";

    /**
     * Properties of entity Catalog_Table.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only property flagged as primary key. It maps the local row id, not the catalog id
         * stored in CATG_ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Use this column, not Id, when a query must match the CATG_ID value.
         */
        public final static Property Catg_id = new Property(1, Long.class, "catalogId", false, "CATG_ID");
        public final static Property Catg_name = new Property(2, String.class, "catalogName", false, "CATG_NAME");
        public final static Property Catg_icon = new Property(3, String.class, "catalogIcon", false, "CATG_ICON");
        /**
         * Ordinal 4 is the last column, so bindValues uses index 5 and readEntity uses offset + 4.
         */
        public final static Property Is_sub_catalog = new Property(4, String.class, "isSubCatalog", false, "IS_SUB_CATALOG");
    }

    /**
     * The session passes in the DaoConfig, which carries the table's column metadata that
     * AbstractDao uses to prepare statements.
     */
    public Catalog_Table_Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Choosing IF NOT EXISTS makes table creation repeatable on a database that already has
        // CATALOG.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id as INTEGER PRIMARY KEY is the SQLite row id, assigned automatically when an inserted
        // entity has a null id.
        db.execSQL("CREATE TABLE " + constraint + "'CATALOG' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CATG_ID' INTEGER ," + // 1: catalogId
                "'CATG_NAME' TEXT ," + // 2: catalogName
                "'CATG_ICON' TEXT ," + // 3: catalogIcon
                "'IS_SUB_CATALOG' TEXT);"); // 4: isSubCatalog
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Removes the table and all its rows. Without IF EXISTS, a missing table makes execSQL
        // throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CATALOG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Catalog_Table entity) {
        // The statement is reused across entities, so old bindings must go. Any field skipped
        // below as null then stays NULL.
        stmt.clearBindings();

        // Bind index is the column position plus one, so the id at position 0 binds at 1.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long catalogId = entity.getCatalogId();
        if (catalogId != null) {
            stmt.bindLong(2, catalogId);
        }

        String catalogName = entity.getCatalogName();
        if (catalogName != null) {
            stmt.bindString(3, catalogName);
        }

        String catalogIcon = entity.getCatalogIcon();
        if (catalogIcon != null) {
            stmt.bindString(4, catalogIcon);
        }

        // isSubCatalog is bound as a string exactly as held, so stored values match only through
        // exact text comparison.
        String isSubCatalog = entity.getIsSubCatalog();
        if (isSubCatalog != null) {
            stmt.bindString(5, isSubCatalog);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from the first of this entity's columns, which begin at offset in a
        // possibly joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Catalog_Table readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull because getLong and getString would otherwise turn
        // NULL into 0 or null inconsistently.
        Catalog_Table entity = new Catalog_Table(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // catalogId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // catalogName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // catalogIcon
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // isSubCatalog
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Catalog_Table entity, int offset) {
        // Overwrites every field of an existing instance from the cursor, including ones that are
        // null in the row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCatalogId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCatalogName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCatalogIcon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsSubCatalog(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Catalog_Table entity, long rowId) {
        // Stores the row id that the insert produced, so the entity can be updated or deleted by
        // key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Catalog_Table entity) {
        // Returns null both for a null entity and for one not yet inserted.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True allows greenDAO to update and refresh existing instances of this entity.
        return true;
    }
}
