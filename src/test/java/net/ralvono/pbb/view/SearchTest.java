/*
 * Exercises the search screen under Robolectric against the local site: how searches start, paging
 * and spinner requeries, state kept through recreation, and recorded search history. search builds
 * SearchableActivity_ from an intent that carries the query and keeps its controller so that a
 * test can recreate it. list finds the torrent fragment in the main slot, and rows counts its list
 * rows. suggestions queries the app's suggestion provider directly through the content resolver
 * and returns null when the provider gives no cursor.
 */
package net.ralvono.pbb.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.Preference;
import android.widget.SearchView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import net.ralvono.pbb.R;
import net.ralvono.pbb.TestSupport;
import net.ralvono.pbb.models.query.SearchQuery;
import net.ralvono.pbb.models.query.TorrentQuery;
import net.ralvono.pbb.preferences.PiratePrefs_;
import net.ralvono.pbb.preferences.SettingsActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    static final Uri SUGGESTIONS = Uri.parse("content://net.ralvono.pbb.PirateSuggestions/search_suggest_query");

    ActivityController<SearchableActivity_> screen;
    SearchableActivity_ search;

    @Before
    public void startSite() throws Exception {
        TestSupport.startSite();
        TestSupport.useSite(RuntimeEnvironment.getApplication());
    }

    void search(String query) {
        screen = Robolectric.buildActivity(SearchableActivity_.class,
                SearchableActivity_.intent(RuntimeEnvironment.getApplication()).query(query).get()).setup();
        search = screen.get();
    }

    PirateTorrentsFragment list() {
        return (PirateTorrentsFragment) search.getFragmentManager().findFragmentById(R.id.main_fragment);
    }

    int rows() {
        return TestSupport.rows(list().getListView());
    }

    static List<String> suggestions(String typed) {
        List<String> found = new ArrayList<>();
        // The selection holds one placeholder whose argument is the typed text; no projection is
        // passed, and the suggest_text_1 column is read by name.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(SUGGESTIONS, null, " ?", new String[]{typed}, null);
        // A null cursor is kept apart from an empty list, because with history off the provider
        // returns no cursor at all.
        if (cursor == null) {
            return null;
        }
        while (cursor.moveToNext()) {
            found.add(cursor.getString(cursor.getColumnIndexOrThrow("suggest_text_1")));
        }
        cursor.close();
        return found;
    }

    @Test
    public void searchViewAndSharedTextOpenTheSearchScreen() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        SearchView view = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        view.setQuery("sailing log", true);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchableActivity_.class.getName(), started.getComponent().getClassName());
        assertEquals("sailing log", started.getStringExtra("query"));

        // A text/plain ACTION_SEND into the main activity is forwarded the same way, with the
        // shared text becoming the query.
        Intent share = new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class)
                .setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "tall ships");
        MainActivity_ shared = Robolectric.buildActivity(MainActivity_.class, share).setup().get();
        assertEquals("tall ships", shadowOf(shared).getNextStartedActivity().getStringExtra("query"));
    }

    @Test
    public void resultsPageOnAndTheSpinnersRequery() throws Exception {
        search("sailing");
        assertTrue(TestSupport.waitFor(() -> list().lastResult() != null));
        // 30 is the local site's search page size, and the title shows the query text.
        assertEquals(30, rows());
        assertEquals("sailing", search.getActionBar().getTitle().toString());

        list().getListView().findViewById(R.id.next_button).performClick();
        // 34 means the second page, which holds 4 rows, is appended under the first 30 rather than
        // replacing them.
        assertTrue(TestSupport.waitFor(() -> rows() == 34));

        Spinner category = search.findViewById(R.id.search_category_spinner);
        category.setSelection(1); // Music
        // No Music entry matches, so the wait is on an empty result rather than on a row count.
        assertTrue(TestSupport.waitFor(() -> list().lastResult().size() == 0));
        category.setSelection(2); // Video
        assertTrue(TestSupport.waitFor(() -> rows() == 30));

        ((Spinner) search.findViewById(R.id.search_sort_spinner)).setSelection(2); // name
        assertTrue(TestSupport.waitFor(() -> list().lastResult().get(0).name.startsWith("Sailing Log S01E01")));

        // A sort changed again before its page arrives: the first page must not reach the list.
        Spinner sort = search.findViewById(R.id.search_sort_spinner);
        // Calling the listener directly twice makes two requeries in a row, date and then size,
        // without waiting for either page.
        sort.getOnItemSelectedListener().onItemSelected(sort, null, 1, 1); // date
        sort.getOnItemSelectedListener().onItemSelected(sort, null, 3, 3); // size
        assertTrue(TestSupport.waitFor(() -> rows() >= 30));
        // The sleep gives the date request time to finish. If its page had also reached the list,
        // the count after idle would no longer be exactly one page of 30.
        Thread.sleep(1000);
        TestSupport.idle();
        assertEquals(30, rows());
    }

    @Test
    public void aSubmittedSearchKeepsItsTextCategoryAndSortThroughARotation() throws Exception {
        search("sailing");
        assertTrue(TestSupport.waitFor(() -> list().lastResult() != null));
        ((Spinner) search.findViewById(R.id.search_category_spinner)).setSelection(2); // Video
        TestSupport.idle();
        SearchView view = (SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.menu_ssearch).getActionView();
        view.setQuery("sailing log", true);
        ((Spinner) search.findViewById(R.id.search_sort_spinner)).setSelection(2); // name
        // The sort is checked along with the count because the earlier Video list also has 30
        // rows.
        assertTrue(TestSupport.waitFor(() -> list().query.criteria == TorrentQuery.SortCriteria.NAME && rows() == 30));

        // recreate rebuilds the activity as a configuration change does. The submitted text, the
        // category id 200 chosen through the Video entry, and the name sort must all survive it.
        search = screen.recreate().get();
        assertTrue(TestSupport.waitFor(() -> list().lastResult() != null));
        SearchQuery query = (SearchQuery) list().query;
        assertEquals("sailing log", query.query);
        assertEquals("200", query.category.getId());
        assertEquals(TorrentQuery.SortCriteria.NAME, query.criteria);
        assertEquals(30, rows());
    }

    @Test
    public void searchesAreSuggestedUntilHistoryIsOffOrCleared() {
        search("sailing");
        SearchView view = (SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.menu_ssearch).getActionView();
        view.setQuery("tall ships", true);
        // Both the query the screen opened with and the one submitted inside it are recorded, and
        // each is found by a prefix.
        assertEquals(java.util.Arrays.asList("sailing"), suggestions("sail"));
        assertEquals(java.util.Arrays.asList("tall ships"), suggestions("tall"));

        new PiratePrefs_(search).enableHistory().put(false);
        search("knot");
        // With history off, the provider gives no cursor. When history is turned back on, knot
        // gives an empty list, so that search was never stored.
        assertNull(suggestions("knot"));
        new PiratePrefs_(search).enableHistory().put(true);
        assertEquals(new ArrayList<String>(), suggestions("knot"));

        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        Preference clear = settings.findPreference("clearHistory");
        clear.getOnPreferenceClickListener().onPreferenceClick(clear);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Until the dialog is confirmed, both recorded searches remain. The positive button clears
        // them, and idle lets that finish.
        assertEquals(2, suggestions("").size());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(new ArrayList<String>(), suggestions(""));
    }
}
