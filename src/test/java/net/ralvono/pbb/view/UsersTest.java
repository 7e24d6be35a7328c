/*
 * Follows a torrent's uploader from the details screen to the user screen and back through the
 * drawer, against the local site. The main activity stays alive for the whole test, so its drawer
 * reflects what the user screen's star changes. starIs compares drawables by constant state, so
 * the star icon can match a resource's drawable without being the same object.
 */
package net.ralvono.pbb.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SearchView;

import net.ralvono.pbb.R;
import net.ralvono.pbb.TestSupport;
import net.ralvono.pbb.models.query.TorrentQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    @Before
    public void startSite() throws Exception {
        TestSupport.startSite();
        TestSupport.useSite(RuntimeEnvironment.getApplication());
    }

    static boolean starIs(UserActivity_ user, int drawable) {
        MenuItem star = shadowOf(user).getOptionsMenu().findItem(R.id.menu_star);
        return star.getIcon().getConstantState() == user.getResources().getDrawable(drawable).getConstantState();
    }

    @Test
    public void theUploaderOfADetailsScreenCanBeFollowedFromTheDrawer() throws Exception {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView list = main.findViewById(android.R.id.list);
        assertTrue(TestSupport.waitFor(() -> TestSupport.rows(list) > 0));
        list.performItemClick(list, 2, 2); // Tall Ships, by keelhauler
        TorrentDetailsActivity_ details = Robolectric.buildActivity(TorrentDetailsActivity_.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The uploader view gets its text and its click listener only after the details load, so
        // the test waits for both before clicking.
        assertTrue(TestSupport.waitFor(() -> details.findViewById(R.id.details_uploader).hasOnClickListeners()
                && ((android.widget.TextView) details.findViewById(R.id.details_uploader)).length() > 0));
        details.findViewById(R.id.details_uploader).performClick();
        Intent opened = shadowOf(details).getNextStartedActivity();
        assertEquals("keelhauler", opened.getStringExtra("mUser"));

        UserActivity_ user = Robolectric.buildActivity(UserActivity_.class, opened).setup().get();
        ListView uploads = user.findViewById(android.R.id.list);
        assertTrue(TestSupport.waitFor(() -> TestSupport.rows(uploads) == 30));
        assertEquals("keelhauler", user.getActionBar().getTitle().toString());
        PirateTorrentsFragment userList = (PirateTorrentsFragment) user.getFragmentManager().findFragmentById(R.id.main_fragment);
        assertEquals(TorrentQuery.SortCriteria.DATE, userList.query.criteria); // the screen's own order
        uploads.findViewById(R.id.next_button).performClick();
        // 37 is the first page of 30 plus 7 rows from the next page, appended below it.
        assertTrue(TestSupport.waitFor(() -> TestSupport.rows(uploads) == 37));
        assertTrue(starIs(user, R.drawable.star_empty));

        shadowOf(user).clickMenuItem(R.id.menu_star);
        assertTrue(starIs(user, R.drawable.star_full));
        ListView drawer = main.findViewById(R.id.left_drawer);
        int line = TestSupport.drawerLabels(drawer).indexOf("keelhauler");
        // The new line sits directly under the Followed users heading.
        assertEquals("Followed users", TestSupport.drawerLabels(drawer).get(line - 1));
        drawer.performItemClick(drawer, line, line);
        // Tapping a followed user's line in the main activity opens that user's screen.
        assertEquals("keelhauler", shadowOf(main).getNextStartedActivity().getStringExtra("mUser"));

        shadowOf(user).clickMenuItem(R.id.menu_star);
        assertTrue(starIs(user, R.drawable.star_empty));
        // Unstarring removes the line from the drawer again.
        assertFalse(TestSupport.drawerLabels(drawer).contains("keelhauler"));

        SearchView search = (SearchView) shadowOf(user).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        search.setQuery("knot", true);
        // The search view on the user screen starts a search with the query extra, as on the main
        // screen.
        assertEquals("knot", shadowOf(user).getNextStartedActivity().getStringExtra("query"));
    }
}
