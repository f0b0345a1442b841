/*
 * Maps Group_Table objects to rows of the GROUP_MEMBER table for greenDAO. Writes bind seven
 * fields in column order. Reads take columns at a caller-given cursor offset, either into a new
 * entity or into an existing one. The key used throughout is GROUP_ID, which is filled from the
 * SQLite row id after an insert.
 */
package com.garnera.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/** 
 * DAO for table "GROUP_MEMBER".
*/
public class Group_Table_Dao extends AbstractDao<Group_Table, Long> {

    public static final String TABLENAME = "GROUP_MEMBER";

    /**
     * Properties of entity Group_Table.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties{
        /**
         * Ordinals 0 to 6 are the column positions that readKey, readGroupTable and fillEntity add
         * to the cursor offset. Only Group_id is flagged as primary key, while _id is an ordinary
         * column.
         */
        public final static Property Id = new Property(0, Long.class, "id", false, "_id");
        public final static Property Group_id = new Property(1, Long.class, "group_id", true, "GROUP_ID");
        public final static Property Group_name = new Property(2, String.class, "group_name", false, "GROUP_NAME");
        public final static Property Group_icon = new Property(3, String.class, "group_icon", false, "GROUP_ICON");
        public final static Property Group_desc = new Property(4, String.class, "group_desc", false, "GROUP_DESC");
        public final static Property Group_type = new Property(5, String.class, "group_type", false, "GROUP_TYPE");
        public final static Property Group_status = new Property(6, String.class, "group_status", false, "GROUP_STATUS");
    } ;


    public Group_Table_Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // GROUP_ID declared as INTEGER PRIMARY KEY aliases SQLite's row id. A row inserted with no
        // group id therefore receives the next row id, which updateKeyAfterInsert copies back into
        // the entity.
        db.execSQL("CREATE TABLE " + constraint + "'GROUP_MEMBER' (" +
                "'_id' INTEGER ," + // 0: id
                "'GROUP_ID' INTEGER PRIMARY KEY ," + // 1: group_id
                "'GROUP_NAME' TEXT  ," + // 2: group_name
                "'GROUP_ICON' TEXT  ," + // 3: group_icon
                "'GROUP_DESC' TEXT  ," + // 4: group_desc
                "'GROUP_TYPE' TEXT  ," + // 5: group_type
                "'GROUP_STATUS' TEXT );"); // 6: group_status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUP_MEMBER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Group_Table entity) {
        // The statement is reused across inserts, so bindings left from the previous entity are
        // cleared first. A null field is then simply left unbound and stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are one higher than the Property ordinals, since SQLite parameters
            // start at 1.
            stmt.bindLong(1, id);
        }
 
        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(2, groupId);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(3, groupName);
        }
 
        String groupIcon = entity.getGroupIcon();
        if (groupIcon != null) {
            stmt.bindString(4, groupIcon);
        }
 
        String groupDesc = entity.getGroupDesc();
        if (groupDesc != null) {
            stmt.bindString(5, groupDesc);
        }
 
        String groupType = entity.getGroupType();
        if (groupType != null) {
            stmt.bindString(6, groupType);
        }
 
        String groupStatus = entity.getGroupStatus();
        if (groupStatus != null) {
            stmt.bindString(7, groupStatus);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 1, so with offset 3 this reads cursor column 4. A NULL there yields a
        // null key.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }

    /** @inheritdoc */
    public Group_Table readEntity(Cursor cursor, int offset) {
        return readGroupTable(cursor, offset);
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Group_Table entity, int offset) {
        // fillEntity overwrites every field of the given object and sets a field to null wherever
        // its column is NULL.
        fillEntity(cursor, entity, offset);
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Group_Table entity, long rowId) {
        // For example, inserting an entity whose groupId is null, which SQLite stores as row 12,
        // sets groupId to 12 and returns 12.
        return setIdFromInsert(entity, rowId);
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Group_Table entity) {
        return idOf(entity);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    public Long readId(final Cursor cursor, final int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public Group_Table readGroupTable(final Cursor cursor, final int offset) {
        // Columns are read in constructor parameter order, each at the offset plus its Property
        // ordinal.
        final Group_Table entity = new Group_Table(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id

                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // group_id

                cursor.getString(offset + 2), // group_name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // group_icon
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // group_desc
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // group_type
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // group_status

        );
        return entity;
    }

    public void fillEntity(Cursor cursor, Group_Table entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setGroupName(cursor.getString(offset + 2));
        entity.setGroupIcon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGroupDesc(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGroupType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGroupStatus(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }

    /** Stores the inserted row id as the group id. */
    protected Long setIdFromInsert(Group_Table entity, long rowId) {
        // groupId, not id, receives the row id because GROUP_ID is the key column. id keeps
        // whatever value it had.
        entity.setGroupId(rowId);
        return rowId;
    }

    public Long idOf(Group_Table entity) {
        // A null entity yields a null key rather than an exception.
        return entity != null ? entity.getGroupId() : null;
    }
}
