/*
 * Records recent search queries and serves them as suggestions only while the history preference
 * is on.
 */
package net.ralvono.pbb;

import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.net.Uri;

import net.ralvono.pbb.preferences.PiratePrefs_;

public class PirateSuggestions extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "net.ralvono.pbb.PirateSuggestions";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public PirateSuggestions() {
        setupSuggestions(AUTHORITY, MODE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Rereads the preference on every query, so turning history off returns null at once.
        // Stored queries are not deleted.
        return new PiratePrefs_(getContext()).enableHistory().get()
                ? super.query(uri, projection, selection, selectionArgs, sortOrder) : null;
    }
}
