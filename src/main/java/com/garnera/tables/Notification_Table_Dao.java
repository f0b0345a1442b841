/*
 * Maps Notification_Table objects to the NOTIFICATION SQLite table through greenDAO's AbstractDao,
 * which calls these overrides from its generic data calls. An entity inserted without an id gets
 * the SQLite row id, and updateKeyAfterInsert copies it back into the entity. bindValues and the
 * readEntity methods move the five fields by position, so Properties, the CREATE TABLE text, the
 * one-based bind indexes and the cursor offsets must keep the same order 0 to 4.
 */
package com.garnera.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "NOTIFICATION".
 * Id is assigned by SQLite on insert, so the oldest notification has the lowest Id.
 */
public class Notification_Table_Dao extends AbstractDao<Notification_Table, Long> {

    public static final String TABLENAME = "NOTIFICATION";

    /**
     * Properties of entity Notification_Table.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only key property. It maps _id, the SQLite row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Notification_text = new Property(1, String.class, "notificationText", false, "NOTIFICATION_TEXT");
        /**
         * The property name here does not follow the underscore style of its neighbours, and
         * QueryBuilder code must use it as written.
         */
        public final static Property NotificationData = new Property(2, String.class, "notificationData", false, "NOTIFICATION_DATA");
        /**
         * Query conditions on the read state go through this INTEGER column.
         */
        public final static Property Read_Flag = new Property(3, Long.class, "readFlag", false, "READ_FLAG");
        public final static Property Time = new Property(4, Long.class, "time", false, "TIME");
    }

    public Notification_Table_Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id as INTEGER PRIMARY KEY is the row id alias, which makes SQLite assign it when an
        // insert leaves it NULL.
        db.execSQL("CREATE TABLE " + constraint + "'NOTIFICATION' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NOTIFICATION_TEXT' TEXT ," + // 1: notificationText
                "'NOTIFICATION_DATA' TEXT ," + // 2: notificationData
                "'READ_FLAG' INTEGER ," + // 3: readFlag
                "'TIME' INTEGER);"); // 4: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Drops the table with every stored notification. Without IF EXISTS, a missing table makes
        // execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NOTIFICATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Notification_Table entity) {
        // Clears the reused statement, because fields skipped as null would otherwise keep the
        // previous entity's bound values.
        stmt.clearBindings();

        // A null id is left unbound, which lets SQLite assign a new row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String notificationText = entity.getNotificationText();
        if (notificationText != null) {
            stmt.bindString(2, notificationText);
        }

        String notificationData = entity.getNotificationData();
        if (notificationData != null) {
            stmt.bindString(3, notificationData);
        }

        // Bound at index 4 because readFlag sits at column position 3.
        Long readFlag = entity.getReadFlag();
        if (readFlag != null) {
            stmt.bindLong(4, readFlag);
        }

        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(5, time);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, which start at offset in a cursor that
        // may hold joined columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Notification_Table readEntity(Cursor cursor, int offset) {
        // isNull checks keep NULL flags and times as null instead of the 0 that getLong returns
        // for NULL.
        Notification_Table entity = new Notification_Table(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // notificationText
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // notificationData
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // readFlag
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // time
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Notification_Table entity, int offset) {
        // Refreshes an existing instance in place, in the same column order as the constructing
        // overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNotificationText(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNotificationData(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReadFlag(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Notification_Table entity, long rowId) {
        // Stores the row id from the insert so that later update, delete and refresh calls can
        // find the row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Notification_Table entity) {
        // Null for a null entity or for one not yet inserted.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True allows greenDAO to update and refresh existing instances of this entity.
        return true;
    }
}
