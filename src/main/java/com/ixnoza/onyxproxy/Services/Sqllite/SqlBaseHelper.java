/*
 * Names the on-device SQLite database and creates its two tables, latest proxies and favorite
 * proxies, from the names in SqlDbSchema. SqlService opens the database through this helper and
 * runs every query.
 */
package com.ixnoza.onyxproxy.Services.Sqllite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlBaseHelper extends SQLiteOpenHelper
{

    /**
     * Schema version given to SQLiteOpenHelper: onCreate runs only when the database file does not
     * exist yet, and onUpgrade runs when the stored version is lower than this one.
     */
    private static final int VERSION = 1;
    private static final String DATABASE_NAME = "crimeBase.db";

    public SqlBaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // SQLiteOpenHelper runs onCreate inside a transaction, so if either table fails, neither
        // table is kept.
        createLastFetchedProxiesTable(sqLiteDatabase);
        createFavoriteProxiesTable(sqLiteDatabase);
    }

    // ---------- create tables ----------

    // creates latest fetched proxies table.
    private void createLastFetchedProxiesTable(SQLiteDatabase sqLiteDatabase)
    {
        // SQLite accepts columns with no declared type; _id is a plain primary key rather than
        // INTEGER PRIMARY KEY, so it stores the given string ids and rejects duplicates.
        sqLiteDatabase.execSQL("create table " + SqlDbSchema.LatestProxyTable.NAME + "(" +
                " " + SqlDbSchema.LatestProxyTable.Cols._ID + " primary key," +
                " " + SqlDbSchema.LatestProxyTable.Cols.ISCONFIG + "," +
                " " + SqlDbSchema.LatestProxyTable.Cols.LOCATION + "," +
                " " + SqlDbSchema.LatestProxyTable.Cols.PINGTIME + "," +
                " " + SqlDbSchema.LatestProxyTable.Cols.PORT + "," +
                " " + SqlDbSchema.LatestProxyTable.Cols.SERVERADDRESS + "," +
                " " + SqlDbSchema.LatestProxyTable.Cols.SHAREDURL + "," +
                " " + SqlDbSchema.LatestProxyTable.Cols.LIKESCOUNT + "," +
                " " + SqlDbSchema.LatestProxyTable.Cols.PRIORITY + "," +
                " " + SqlDbSchema.LatestProxyTable.Cols.ISSPECIALITEM + "," +
                " " + SqlDbSchema.LatestProxyTable.Cols.CREATEDDATE + "," +
                " " + SqlDbSchema.LatestProxyTable.Cols.UPDATEDDATE +
                ")");
    }

    // creates favorite proxies table.
    private void createFavoriteProxiesTable(SQLiteDatabase sqLiteDatabase)
    {
        // A single-column table: a row being present is what marks an id as a favorite, and
        // SqlService checks this by counting matching rows.
        sqLiteDatabase.execSQL("create table " + SqlDbSchema.FavoriteProxies.NAME + "(" +
                " " + SqlDbSchema.FavoriteProxies.Cols._ID + " primary key" +
                ")");
    }

    // ---------- upgrade tables ----------
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {

    }
}
