/*
 * Maps Categories_Table objects to the CATEGORIES SQLite table through greenDAO's AbstractDao,
 * which calls these overrides from its generic insert, load, query, update and delete paths.
 * createTable and dropTable define the four columns. bindValues and the readEntity methods copy
 * fields by position, so the order 0 to 3 in Properties, the CREATE TABLE text, the bind indexes
 * and the cursor offsets must stay in step.
 */
package com.garnera.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CATEGORIES".
 * Id is the category's position (1..n) in the last sync; Cat_id is the server's category id.
 */
public class Categories_Table_Dao extends AbstractDao<Categories_Table, Long> {

    public static final String TABLENAME = "CATEGORIES";

    /**
     * Properties of entity Categories_Table.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Primary-key property. Because _id is the row id, loading by key looks up this value.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Query on this column to match the CAT_ID value rather than the local row id.
         */
        public final static Property Cat_id = new Property(1, Long.class, "catId", false, "CAT_ID");
        public final static Property Cat_name = new Property(2, String.class, "categoryName", false, "CAT_NAME");
        public final static Property Cat_icon = new Property(3, String.class, "catIcon", false, "CAT_ICON");
    }

    public Categories_Table_Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An insert that supplies an id stores exactly that value in _id. If the id is null,
        // SQLite picks one, and updateKeyAfterInsert copies it back.
        db.execSQL("CREATE TABLE " + constraint + "'CATEGORIES' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CAT_ID' INTEGER ," + // 1: catId
                "'CAT_NAME' TEXT ," + // 2: categoryName
                "'CAT_ICON' TEXT);"); // 3: catIcon
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // All categories are lost with the table. Without IF EXISTS, a missing table makes execSQL
        // throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CATEGORIES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Categories_Table entity) {
        // Without clearing, a null field from this entity would leave the previous entity's value
        // bound in the reused statement.
        stmt.clearBindings();

        // Bind indexes are one-based column positions: id at 1, catId at 2, categoryName at 3,
        // catIcon at 4.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long catId = entity.getCatId();
        if (catId != null) {
            stmt.bindLong(2, catId);
        }

        String categoryName = entity.getCategoryName();
        if (categoryName != null) {
            stmt.bindString(3, categoryName);
        }

        String catIcon = entity.getCatIcon();
        if (catIcon != null) {
            stmt.bindString(4, catIcon);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns, which start at offset when the
        // cursor also holds other tables' columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Categories_Table readEntity(Cursor cursor, int offset) {
        // isNull guards keep NULL numbers as null instead of the 0 that getLong would return.
        Categories_Table entity = new Categories_Table(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // catId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // categoryName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // catIcon
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Categories_Table entity, int offset) {
        // Refreshes an existing instance in place, in the same column order as the constructing
        // overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCatId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCategoryName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCatIcon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Categories_Table entity, long rowId) {
        // Copies the row id from the insert into the entity. When the entity already had an id,
        // the insert stored that id, so the two are equal.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Categories_Table entity) {
        // Null for a null entity or for one without an id.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True allows greenDAO to update and refresh instances of this entity.
        return true;
    }
}
