/*
 * Supplies the table and column names UploaderDatabase builds its queries from, and creates that
 * table when the database file is first made.
 */
package net.ralvono.pbb.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the database of the uploaders the user subscribes to,
 * with the last torrent seen for each.
 */
public class UploaderDbHelper extends SQLiteOpenHelper {

    public static final String TABLE_UPLOADERS = "uploaders";
    public static final String COLUMN_UPLOADER = "uploader";
    public static final String COLUMN_LASTTORRENT = "lasttorrent";

    private static final String DATABASE_NAME = "uploaders.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * The uploader column is the primary key, so each uploader has at most one row and inserting a
     * name already present fails. lasttorrent is free text that may be null.
     */
    private static final String DATABASE_CREATE = "create table " 
            + TABLE_UPLOADERS + "(" 
            + COLUMN_UPLOADER + " text primary key, " 
            + COLUMN_LASTTORRENT + " text null);";

    public UploaderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Empty, so raising DATABASE_VERSION would keep the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
