/*
 * Maps User_Detail_Table to and from the USER_DETAIL SQLite table for greenDAO's AbstractDao.
 * bindValues writes an entity's fields into a prepared statement. readEntity and readKey rebuild
 * entities or keys from cursor columns, and updateKeyAfterInsert stores the chosen row id back in
 * the entity. Property ordinals, createTable's column order, cursor offsets and bind indices
 * (ordinal plus one) have to line up. Adding or moving a column means changing all four together.
 */
package com.garnera.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_DETAIL".
 * Id is assigned by SQLite on insert.
 */
public class User_Detail_Table_Dao extends AbstractDao<User_Detail_Table, Long> {

    public static final String TABLENAME = "USER_DETAIL";

    /**
     * Properties of entity User_Detail_Table.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 marks the primary key, so the key is read at cursor offset +0 and bound at
         * parameter 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_name = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property User_email = new Property(2, String.class, "userEmail", false, "USER_EMAIL");
        public final static Property User_phone = new Property(3, String.class, "userPhone", false, "USER_PHONE");
    }

    public User_Detail_Table_Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // true turns the statement into CREATE TABLE IF NOT EXISTS, which leaves an existing table
        // and its rows untouched.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id as INTEGER PRIMARY KEY is an alias of the rowid. Leaving it unbound on insert lets
        // SQLite pick the next id.
        db.execSQL("CREATE TABLE " + constraint + "'USER_DETAIL' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_NAME' TEXT ," + // 1: userName
                "'USER_EMAIL' TEXT ," + // 2: userEmail
                "'USER_PHONE' TEXT);"); // 3: userPhone
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // All rows go with the table. Passing false when the table is missing makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_DETAIL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User_Detail_Table entity) {
        // Clearing first sets all four parameters to NULL. A null field then stays NULL rather
        // than inheriting a value from an earlier bind of the same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id means parameter 1 stays NULL, and SQLite assigns the rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }

        String userEmail = entity.getUserEmail();
        if (userEmail != null) {
            stmt.bindString(3, userEmail);
        }

        String userPhone = entity.getUserPhone();
        if (userPhone != null) {
            stmt.bindString(4, userPhone);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, starting at the given offset. A NULL _id becomes null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public User_Detail_Table readEntity(Cursor cursor, int offset) {
        // Columns are read in Properties order from the offset. A NULL column becomes null instead
        // of passing through getString or getLong.
        User_Detail_Table entity = new User_Detail_Table(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userEmail
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // userPhone
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User_Detail_Table entity, int offset) {
        // Same offsets as the constructor form, but writes into an entity the caller already
        // holds, replacing all four fields.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserEmail(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserPhone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User_Detail_Table entity, long rowId) {
        // The insert's row id becomes the entity's id. An entity inserted with a null id into an
        // empty table usually ends up with id 1.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(User_Detail_Table entity) {
        // Returns null for a null entity, and also for an entity not yet inserted.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // true enables update and refresh for this entity type.
        return true;
    }
}
