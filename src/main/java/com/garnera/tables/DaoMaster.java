/*
 * Defines the version 9 database schema for eighteen tables. Static helpers create or drop every
 * table through each DAO's own createTable and dropTable. The nested open helpers run those
 * helpers when Android's SQLiteOpenHelper finds the stored version missing or older. A DaoMaster
 * instance wraps an open database, registers one DAO class per table, and passes the resulting
 * config map to each DaoSession it builds. A new table therefore has to appear in createAllTables,
 * dropAllTables, the constructor's registrations and DaoSession, or one of these paths will lack
 * it.
 */
package com.garnera.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 9): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to SQLiteOpenHelper and to AbstractDaoMaster. Raising it sends every existing
     * database through DevOpenHelper.onUpgrade, whose exact old and new pairs then decide between
     * rebuilding some tables and dropping them all.
     */
    public static final int SCHEMA_VERSION = 9;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, each CREATE fails on a table that already exists. onCreate can
        // pass false because it runs on a new database.
        Categories_Table_Dao.createTable(db, ifNotExists);
        Catalog_Table_Dao.createTable(db, ifNotExists);
        SubCatalog_Table_Dao.createTable(db, ifNotExists);
        Articles_Table_Dao.createTable(db, ifNotExists);
        Catalog_Product_Table_Dao.createTable(db, ifNotExists);
        Catalog_Product_Read_Table_Dao.createTable(db, ifNotExists);
        Article_Details_Table_Dao.createTable(db, ifNotExists);
        Catalog_Details_Table_Dao.createTable(db, ifNotExists);
        Catalog_Images_Table_Dao.createTable(db, ifNotExists);
        User_Detail_Table_Dao.createTable(db, ifNotExists);
        Article_Read_Table_Dao.createTable(db, ifNotExists);
        Article_Images_Table_Dao.createTable(db, ifNotExists);
        Notification_Table_Dao.createTable(db, ifNotExists);
        Advertisement_Images_Table_Dao.createTable(db, ifNotExists);
        Comment_Table_Dao.createTable(db, ifNotExists);
        Group_Table_Dao.createTable(db, ifNotExists);
        Member_Info_Table_Dao.createTable(db, ifNotExists);
        AddToFav_Table_Dao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // ifExists true lets this run on a database where some tables were never created. An
        // example is a version 7 database, which lacks Catalog_Product_Read until the 8 to 9 step
        // creates it.
        Categories_Table_Dao.dropTable(db, ifExists);
        Catalog_Table_Dao.dropTable(db, ifExists);
        SubCatalog_Table_Dao.dropTable(db, ifExists);
        Articles_Table_Dao.dropTable(db, ifExists);
        Catalog_Product_Table_Dao.dropTable(db, ifExists);
        Catalog_Product_Read_Table_Dao.dropTable(db, ifExists);
        Article_Details_Table_Dao.dropTable(db, ifExists);
        Catalog_Details_Table_Dao.dropTable(db, ifExists);
        User_Detail_Table_Dao.dropTable(db, ifExists);
        Article_Read_Table_Dao.dropTable(db, ifExists);
        Article_Images_Table_Dao.dropTable(db, ifExists);
        Catalog_Images_Table_Dao.dropTable(db, ifExists);
        Notification_Table_Dao.dropTable(db, ifExists);
        Advertisement_Images_Table_Dao.dropTable(db, ifExists);
        Comment_Table_Dao.dropTable(db, ifExists);
        Group_Table_Dao.dropTable(db, ifExists);
        Member_Info_Table_Dao.dropTable(db, ifExists);
        AddToFav_Table_Dao.dropTable(db, ifExists);
    }
    
    /** Drops and recreates the favourite and catalog tables. */
    private static void dropLegacyTables(SQLiteDatabase db) {
        // Each pair drops with IF EXISTS, so an absent table is no error. It then creates without
        // IF NOT EXISTS, which cannot clash because the table was just dropped. All rows in these
        // six tables are lost.
        AddToFav_Table_Dao.dropTable(db, true);
        AddToFav_Table_Dao.createTable(db, false);

        Catalog_Details_Table_Dao.dropTable(db, true);
        Catalog_Details_Table_Dao.createTable(db, false);
        Catalog_Images_Table_Dao.dropTable(db, true);
        Catalog_Images_Table_Dao.createTable(db, false);
        Catalog_Product_Table_Dao.dropTable(db, true);
        Catalog_Product_Table_Dao.createTable(db, false);
        Catalog_Table_Dao.dropTable(db, true);
        Catalog_Table_Dao.createTable(db, false);
        SubCatalog_Table_Dao.dropTable(db, true);
        SubCatalog_Table_Dao.createTable(db, false);
    }
    
    /**
     * Subclasses supply onUpgrade. onCreate builds every table on a database that has none yet,
     * which is why it passes false.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // SQLiteOpenHelper stores this version in the database and compares it with the stored
            // one on open to choose between onCreate and onUpgrade.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** Recreates the affected tables for known version steps; any other upgrade drops all tables. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion);
            // Branches match exact old and new pairs, not ranges. A jump such as 7 to 9 or 5 to 9
            // matches none of them and falls to the drop-all branch at the end, losing every
            // stored row.
            if (oldVersion == 3 && newVersion == 6) {
                Log.i("greenDAO","Dropping and creating Group_Table_Dao");
                // From version 3 the group table is rebuilt as well as the six tables that
                // dropLegacyTables handles.
                Group_Table_Dao.dropTable(db, true);
                Group_Table_Dao.createTable(db, false);
                dropLegacyTables(db);

            } else if ((oldVersion == 4 || oldVersion == 5) && newVersion == 6) {
                dropLegacyTables(db);
            }
            else if(oldVersion == 6 && newVersion == 7){
                Article_Images_Table_Dao.dropTable(db, true);
                Article_Images_Table_Dao.createTable(db, false);
                Catalog_Details_Table_Dao.dropTable(db, true);
                Catalog_Details_Table_Dao.createTable(db, false);
            }
            else if((oldVersion == 6 || oldVersion == 7) && newVersion == 8){
                Article_Images_Table_Dao.dropTable(db, true);
                Article_Images_Table_Dao.createTable(db, false);
                Catalog_Details_Table_Dao.dropTable(db, true);
                Catalog_Details_Table_Dao.createTable(db, false);
                Article_Details_Table_Dao.dropTable(db, true);
                Article_Details_Table_Dao.createTable(db, false);
            }
            else if(oldVersion == 8 && newVersion == 9){
                // Only the new table is created and no existing table is touched. Because this
                // omits IF NOT EXISTS, the step expects the table to be absent at version 8.
                Catalog_Product_Read_Table_Dao.createTable(db, false);
            }
            else {

                Log.i("greenDAO", "Droping all tables");
                dropAllTables(db, true);
                // Runs after the drop so that every table comes back empty at the current schema.
                onCreate(db);
            }
        }
    }
    
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap, which newSession hands to DaoSession. A DAO class left
        // out here makes DaoSession's lookup for it return null before clone is called on the
        // result.
        registerDaoClass(Categories_Table_Dao.class);
        registerDaoClass(Catalog_Table_Dao.class);
        registerDaoClass(SubCatalog_Table_Dao.class);
        registerDaoClass(Articles_Table_Dao.class);
        registerDaoClass(Article_Details_Table_Dao.class);
        registerDaoClass(Catalog_Product_Table_Dao.class);
        registerDaoClass(Catalog_Product_Read_Table_Dao.class);
        registerDaoClass(Catalog_Details_Table_Dao.class);
        registerDaoClass(User_Detail_Table_Dao.class);
        registerDaoClass(Article_Read_Table_Dao.class);
        registerDaoClass(Article_Images_Table_Dao.class);
        registerDaoClass(AddToFav_Table_Dao.class);
        registerDaoClass(Catalog_Images_Table_Dao.class);
        registerDaoClass(Notification_Table_Dao.class);
        registerDaoClass(Advertisement_Images_Table_Dao.class);
        registerDaoClass(Comment_Table_Dao.class);
        registerDaoClass(Group_Table_Dao.class);
        registerDaoClass(Member_Info_Table_Dao.class);

    }
    
    @Override
    public DaoSession newSession() {
        // Defaults to a session-wide identity scope, so repeated loads of the same key within one
        // session return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
