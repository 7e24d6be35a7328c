package net.ralvono.pbb.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Thin database access layer for uploader.
 * And its subscriptions.
 */
@EBean
public class UploaderDatabase {

    /**
     * Null until open() runs; every query method needs open() to have been called first.
     */
    private SQLiteDatabase database;
    private UploaderDbHelper dbHelper;

    /**
     * The root context.
     */
    @RootContext
    Context context;

    /** A set of observers to notify when something changes in the database. */
    private Set<PirateDatabaseObserver> observers = new HashSet<PirateDatabaseObserver>();

    /**
     * Register a new observer.
     * @param observer the new observer
     */
    public void addObserver(PirateDatabaseObserver observer) {
        // Observers are held in a HashSet, so adding the same one twice registers it only once.
        this.observers.add(observer);
    }

    /**
     * Requests the database helper to close.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Get the last torrent id of an uploader.
     * @param uploaderName Name of the uploader
     * @return the torrent id or null if torrent not found.
     */
    public String getLastTorrent(String uploaderName) {
        String[] allColumns = { UploaderDbHelper.COLUMN_LASTTORRENT };
        String[] where = { uploaderName };
        Cursor cursor = database.query(UploaderDbHelper.TABLE_UPLOADERS,
                allColumns, UploaderDbHelper.COLUMN_UPLOADER + " = ?", where, null, null,
                null);
        String lastTorrent = null;
        // No row means the uploader is not subscribed, and null is returned.
        if (cursor.moveToFirst()) {
        	lastTorrent = cursor.getString(0);            
        }
        cursor.close();
        return lastTorrent;
    }

    /**
     * Provides the handles subscribed to in the database.
     * @return sorted set of handles
     */
    public SortedSet<String> getSubscriptions() {
        String[] allColumns = { UploaderDbHelper.COLUMN_UPLOADER };
        SortedSet<String> subs = new TreeSet<String>();
        Cursor cursor = database.query(UploaderDbHelper.TABLE_UPLOADERS,
                allColumns, null, null, null, null, null);
        // On an empty table moveToFirst fails and isAfterLast is true, so the loop is skipped.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            subs.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return subs;
    }

    /** Creates the {@link #dbHelper} after the {@link #context} has been injected. */
    @AfterInject
    void init() {
        dbHelper = new UploaderDbHelper(context);
    }

    /**
     * Checks to see if a uploader is in the database.
     * @param uploaderName name to check
     * @return true if found or false if not.
     */
    public boolean isSubscribed(String uploaderName) {

        String[] allColumns = { UploaderDbHelper.COLUMN_LASTTORRENT };
        String[] where = { uploaderName };
        Cursor cursor = database.query(UploaderDbHelper.TABLE_UPLOADERS,
                allColumns, UploaderDbHelper.COLUMN_UPLOADER + " = ?", where, null, null,
                null);
        // A matching row exists exactly when the cursor can move to its first row.
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Requests the database helper to open.
     * @throws SQLException if the database open fails.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Delete an observer.
     * @param observer the observer to delete
     */
    public void removeObserver(PirateDatabaseObserver observer) {
        this.observers.remove(observer);
    }

    /**
     * Updates an uploader's last torrent id.
     * @param uploaderName uploader to update in the database. 
     * @param lastTorrent new last torrent id.
     */
    public void setLastTorrent(String uploaderName, String lastTorrent) {
        String[] where = { uploaderName };
        ContentValues values = new ContentValues();
        values.put(UploaderDbHelper.COLUMN_LASTTORRENT, lastTorrent);
        database.update(UploaderDbHelper.TABLE_UPLOADERS, values,
                UploaderDbHelper.COLUMN_UPLOADER + " = ?", where);

        // Observers are notified even when no row was updated.
        for (PirateDatabaseObserver observer : observers) {
            observer.onChanged();
        }
    }

    /**
     * Add a new uploader to the database.
     * @param uploaderName uploader name handle to save.
     */
    public void subscribeTo(String uploaderName) {
        ContentValues values = new ContentValues();
        values.put(UploaderDbHelper.COLUMN_UPLOADER, uploaderName);
        // A new subscription starts with last torrent 0, stored as text by the column type, so any
        // real id counts as newer.
        values.put(UploaderDbHelper.COLUMN_LASTTORRENT, 0);
        // The uploader is the primary key, so subscribing twice makes this insert fail; insert
        // returns -1 rather than throwing, and observers are still notified.
        database.insert(UploaderDbHelper.TABLE_UPLOADERS, null, values);

        for (PirateDatabaseObserver observer : observers) {
            observer.onChanged();
        }
    }

    /**
     * Unsubscribe from a given uploader name.
     * @param uploaderName uploader handle to unsubscribe from.
     */
    public void unsubscribe(String uploaderName) {
        String[] where = { uploaderName };
        // The uploader is the primary key, so at most one row is deleted.
        database.delete(UploaderDbHelper.TABLE_UPLOADERS,
                UploaderDbHelper.COLUMN_UPLOADER + " = ? ", where);

        for (PirateDatabaseObserver observer : observers) {
            observer.onChanged();
        }
    }

    /**
     * Observer interface, which allows using the watcher pattern.
     * 
     * Implementors can receive notification of any change in the underlying database.
     */
    public interface PirateDatabaseObserver {
        /** Tells the observer that the database has changed. */
        void onChanged();
    }
}
