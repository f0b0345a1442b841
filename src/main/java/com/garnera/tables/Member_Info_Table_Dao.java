/*
 * Maps Member_Info_Table objects to the MEMBER_INFO SQLite table through greenDAO's AbstractDao,
 * using Void as the key type because no column is a primary key. Writing and reading still work by
 * position 0 to 4 through bindValues and readEntity. Every key hook returns null, so rows are
 * reached through queries on the Properties columns rather than by key. The column order in
 * Properties, the CREATE TABLE text, the bind indexes and the cursor offsets must stay aligned.
 */
package com.garnera.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MEMBER_INFO".
 * Id restarts at 1 in every group, so the table has no primary key: rows are found by
 * Group_ref_id.
 */
public class Member_Info_Table_Dao extends AbstractDao<Member_Info_Table, Void> {

    public static final String TABLENAME = "MEMBER_INFO";

    /**
     * Properties of entity Member_Info_Table.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The primary-key flag is false here, unlike the other tables' _id properties.
         */
        public final static Property Id = new Property(0, Long.class, "id", false, "_id");
        public final static Property Group_ref_id = new Property(1, Long.class, "groupId", false, "GROUP_REF_ID");
        public final static Property Member_id = new Property(2, Long.class, "memberId", false, "MEMBER_ID");
        public final static Property Member_name = new Property(3, String.class, "memberName", false, "MEMBER_NAME");
        public final static Property Member_avatar = new Property(4, String.class, "memberAvatar", false, "MEMBER_AVATAR");
    }

    public Member_Info_Table_Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is a plain INTEGER column, not the row id, so SQLite never fills it. An entity
        // inserted with a null id stores NULL there.
        db.execSQL("CREATE TABLE " + constraint + "'MEMBER_INFO' (" +
                "'_id' INTEGER ," + // 0: id
                "'GROUP_REF_ID' INTEGER ," + // 1: groupId
                "'MEMBER_ID' INTEGER ," + // 2: memberId
                "'MEMBER_NAME' TEXT ," + // 3: memberName
                "'MEMBER_AVATAR' TEXT);"); // 4: memberAvatar
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MEMBER_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Member_Info_Table entity) {
        // Clears the reused statement so that any null field below is written as NULL rather than
        // as an earlier entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(2, groupId);
        }

        Long memberId = entity.getMemberId();
        if (memberId != null) {
            stmt.bindLong(3, memberId);
        }

        String memberName = entity.getMemberName();
        if (memberName != null) {
            stmt.bindString(4, memberName);
        }

        String memberAvatar = entity.getMemberAvatar();
        if (memberAvatar != null) {
            stmt.bindString(5, memberAvatar);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so no key is read from the cursor.
        return null;
    }

    /** @inheritdoc */
    @Override
    public Member_Info_Table readEntity(Cursor cursor, int offset) {
        // isNull guards keep NULL numbers as null instead of the 0 that getLong would return.
        Member_Info_Table entity = new Member_Info_Table(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // groupId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // memberId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // memberName
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // memberAvatar
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Member_Info_Table entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMemberId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setMemberName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMemberAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Member_Info_Table entity, long rowId) {
        // Keyless table: the row id is not kept.
        return null;
    }

    /** @inheritdoc */
    @Override
    public Void getKey(Member_Info_Table entity) {
        // Every entity yields a null key, so greenDAO cannot match an instance to a row by key.
        return null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
