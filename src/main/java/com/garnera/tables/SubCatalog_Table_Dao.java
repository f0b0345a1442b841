/*
 * Maps SubCatalog_Table to and from the SUB_CATALOG SQLite table for greenDAO's AbstractDao.
 * Writes pass through bindValues, and reads pass through readEntity and readKey. After an insert,
 * updateKeyAfterInsert copies the new row id back into the entity. Four orderings must agree: the
 * Properties ordinals, the column order in createTable, the bind indices in bindValues (each one
 * higher, since SQLite parameters count from 1) and the cursor offsets in readEntity. Reordering
 * any one of them without the others moves values into the wrong columns.
 */
package com.garnera.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SUB_CATALOG".
 * Catg_id is the parent catalog's server id; Id runs on across all catalogs of one sync.
 */
public class SubCatalog_Table_Dao extends AbstractDao<SubCatalog_Table, Long> {

    public static final String TABLENAME = "SUB_CATALOG";

    /**
     * Properties of entity SubCatalog_Table.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are the ordinal, Java type, entity field, primary-key flag and column
         * name. Ordinal 0 is cursor offset +0 and bind index 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Catg_id = new Property(1, Long.class, "catalogId", false, "CATG_ID");
        public final static Property Sub_catg_id = new Property(2, Long.class, "subCatalogId", false, "SUB_CATG_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Icon = new Property(4, String.class, "icon", false, "ICON");
    }

    public SubCatalog_Table_Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true the statement reads CREATE TABLE IF NOT EXISTS, so calling this on a database
        // that already has the table does nothing and does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY makes _id SQLite's rowid, so an insert that leaves it unbound gets a
        // new id assigned. That id is the rowId passed to updateKeyAfterInsert.
        db.execSQL("CREATE TABLE " + constraint + "'SUB_CATALOG' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CATG_ID' INTEGER ," + // 1: catalogId
                "'SUB_CATG_ID' INTEGER ," + // 2: subCatalogId
                "'NAME' TEXT ," + // 3: name
                "'ICON' TEXT);"); // 4: icon
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping the table deletes every row in it. With ifExists false, dropping a table that
        // is absent raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SUB_CATALOG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SubCatalog_Table entity) {
        // Every parameter is reset to NULL first. This way a null field below stays NULL instead
        // of keeping a value bound for an earlier entity on the same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite chooses the rowid on insert.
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

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(5, icon);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read from a cursor whose entity columns do not start at
        // column 0. A NULL _id gives null here, not a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public SubCatalog_Table readEntity(Cursor cursor, int offset) {
        // The arguments follow the Properties order. Each column is checked with isNull first, so
        // a NULL column becomes null in the entity without going through getLong or getString.
        SubCatalog_Table entity = new SubCatalog_Table(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // catalogId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // subCatalogId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // icon
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SubCatalog_Table entity, int offset) {
        // Refills an existing entity in place from the same offsets, overwriting every field,
        // including fields the cursor holds as NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCatalogId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSubCatalogId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIcon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SubCatalog_Table entity, long rowId) {
        // For example, inserting an entity with a null id into an empty table usually gives rowId
        // 1, and the entity's id then becomes 1.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(SubCatalog_Table entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows update and refresh on these entities, which depend on the setters
        // used by readEntity.
        return true;
    }
}
