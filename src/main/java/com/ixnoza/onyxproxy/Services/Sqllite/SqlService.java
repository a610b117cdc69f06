/*
 * Gives process-wide access to the favorites table. getInstance lazily builds one instance, which
 * opens a writable database through SqlBaseHelper, and the three favorite methods key rows by the
 * proxy's ObjectId in string form.
 */
package com.ixnoza.onyxproxy.Services.Sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.bson.types.ObjectId;

public class SqlService
{
    private SQLiteDatabase mDatabase;

    private static SqlService sInstance;
    private Context mContext;

    private SqlService(Context context)
    {
        mContext = context.getApplicationContext();
        // getWritableDatabase creates or opens the file right here, so the first getInstance call
        // does disk work and, on a fresh install, runs onCreate.
        mDatabase = new SqlBaseHelper(mContext).getWritableDatabase();
    }


    public static SqlService getInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new SqlService(context);
        }

        return sInstance;
    }

    //check proxy local db exist or not
    public boolean isFavoriteProxy(ObjectId objectId)
    {
        //get cursor
        Cursor cursor = mDatabase.query(
                SqlDbSchema.FavoriteProxies.NAME,
                null,
                SqlDbSchema.FavoriteProxies.Cols._ID + " = ?",
                new String[]{objectId.toString()},
                null, null, null
        );

        try
        {
            // Any matching row counts; because _id is the primary key, there is at most one.
            return cursor.getCount() > 0;
        }
        finally
        {
            // Closing in finally frees the cursor even when getCount throws.
            cursor.close();
        }
    }

    //add to favorite
    public void addToFavorite(ObjectId objectId)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SqlDbSchema.FavoriteProxies.Cols._ID, objectId.toString());

        // insert returns -1 instead of throwing when the id is already a favorite, so adding the
        // same id twice leaves one row.
        mDatabase.insert(SqlDbSchema.FavoriteProxies.NAME, null, contentValues);
    }

    //remove from favorite
    public void removeFromFavorite(ObjectId objectId)
    {
        mDatabase.delete(SqlDbSchema.FavoriteProxies.NAME,
                SqlDbSchema.FavoriteProxies.Cols._ID + " = ?",
                new String[]{objectId.toString()});
    }

}
