/*
 * Checks the site paths the query classes build for tops, searches and uploader pages, and which
 * tops allow sorting. top() looks up a catalogue entry in PirateTops.TOPS by id and throws
 * IllegalArgumentException for an id it does not find.
 */
package net.ralvono.pbb.models.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import net.ralvono.pbb.models.PirateTops;
import net.ralvono.pbb.models.TorrentTops;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QueryTest {

    static TorrentTops top(String id) {
        for (TorrentTops top : PirateTops.TOPS) {
            if (top.getId().equals(id)) {
                return top;
            }
        }
        throw new IllegalArgumentException(id);
    }

    @Test
    public void topQueryPathsTitlesAndSorting() {
        TopQuery music = new TopQuery(top("101"));
        assertEquals("/top/101", music.queryString());
        // Sorting a top turns it into a browse path: category 101, page 0, sort code 3 for DATE,
        // then 0.
        assertEquals("/browse/101/0/3/0", music.withCriteria(TorrentQuery.SortCriteria.DATE).queryString());
        // withPage on a top returns the very same query object.
        assertSame(music, music.withPage(4));
        assertTrue(music.sortable());

        TopQuery recent = new TopQuery(top("48h101"));
        assertEquals("/top/48h101", recent.queryString());
        assertEquals("Music (48h)", recent.getTitle(RuntimeEnvironment.getApplication()));
        // The "all" tops, plain or 48h, are not sortable, unlike a single category.
        assertFalse(new TopQuery(top("all")).sortable());
        assertFalse(new TopQuery(top("48hall")).sortable());
    }

    @Test
    public void searchQueryEncodesWordsPageSortAndCategory() {
        SearchQuery query = new SearchQuery("sailing log");
        // Words are joined with '+', followed by page 0, the default sort code 7 and category 0.
        assertEquals("/search/sailing+log/0/7/0", query.queryString());
        SearchQuery next = query.withCategory(top("205")).withCriteria(TorrentQuery.SortCriteria.SIZE).withPage(1);
        // Traced: category 205 goes last, SIZE gives sort code 5 and the page becomes 1.
        assertEquals("/search/sailing+log/1/5/205", next.queryString());
        assertEquals("sailing log", next.getTitle(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void userQueryPagesByDate() {
        UserQuery user = new UserQuery("deck hand");
        // Uploader pages default to sort code 3, and NAME gives 1.
        assertEquals("/user/deck+hand/0/3/0", user.queryString());
        assertEquals("/user/deck+hand/2/1/0", user.withPage(2).withCriteria(TorrentQuery.SortCriteria.NAME).queryString());
    }
}
