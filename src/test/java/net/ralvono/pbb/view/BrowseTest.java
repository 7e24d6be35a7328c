/*
 * Drives the main screen under Robolectric against the local site and checks the torrent list it
 * shows: the top list, a drawer category, a sort change, and the error view followed by a reload.
 * Before each test the site is started and the app is pointed at it. launch builds the activity,
 * and rows is true once the list's adapter holds any row. Because the list fills in only after
 * launch returns, each test polls rows, or a stricter condition, with TestSupport.waitFor before
 * it asserts anything.
 */
package net.ralvono.pbb.view;

import static net.ralvono.pbb.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import net.ralvono.pbb.R;
import net.ralvono.pbb.TestSupport;
import net.ralvono.pbb.models.Torrent;
import net.ralvono.pbb.preferences.PiratePrefs_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    MainActivity_ main;
    ListView list;

    @Before
    public void startSite() throws Exception {
        TestSupport.startSite();
        TestSupport.useSite(RuntimeEnvironment.getApplication());
    }

    void launch() {
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        list = main.findViewById(android.R.id.list);
    }

    /**
     * Looks the list up again on every call instead of relying on the field, and stays false while
     * the adapter is missing or empty, so it can be polled from the first frame.
     */
    boolean rows() {
        list = main.findViewById(android.R.id.list);
        return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
    }

    Torrent row(int i) {
        return (Torrent) list.getAdapter().getItem(i);
    }

    @Test
    public void drawerTopLoadsItsRows() throws Exception {
        launch();
        assertTrue(TestSupport.waitFor(this::rows));
        assertEquals("Buccaneer Battles PC Game", row(0).name);
        // The count pins the whole first list, not just its first row.
        assertEquals(47, list.getAdapter().getCount());

        ListView drawer = main.findViewById(R.id.left_drawer);
        // The line is found by its label, so the test does not depend on where Music sits among
        // the drawer lines.
        int music = TestSupport.drawerLabels(drawer).indexOf("Music");
        drawer.performItemClick(drawer, music, music);
        // The count check waits for the Music page itself; the earlier 47-row list would already
        // satisfy rows alone.
        assertTrue(TestSupport.waitFor(() -> rows() && list.getAdapter().getCount() == 1));
        assertEquals("Music", main.getActionBar().getTitle().toString());
        Torrent t = row(0);
        assertEquals("Harbor Sounds Vol 1 [FLAC-free MP3]", t.name);
        assertEquals("420", t.seeders);
        assertEquals(Torrent.Creds.VIP, t.creds);
    }

    @Test
    public void sortSpinnerReloadsThroughBrowse() throws Exception {
        // Setting the default category to 200 before launch makes the first list that category's
        // top, led here by Open Sea Documentary.
        new PiratePrefs_(RuntimeEnvironment.getApplication()).defaultCategory().put("200");
        launch();
        assertTrue(TestSupport.waitFor(this::rows));
        assertEquals("Open Sea Documentary 2014 DVDRip XviD-AMIABLE", row(0).name);
        assertTrue(shown(main.findViewById(R.id.spinners_bar)));

        Spinner sort = main.findViewById(R.id.search_sort_spinner);
        sort.setSelection(3); // name
        assertTrue(TestSupport.waitFor(() -> rows() && row(0).name.startsWith("Anchors")));
        // 30 is the page size the local site uses for browse paths, in contrast to the 47 rows of
        // the top list above.
        assertEquals(30, list.getAdapter().getCount());
    }

    @Test
    public void failingSiteShowsTheErrorViewAndRefreshReloads() throws Exception {
        // A site that breaks off every answer.
        ServerSocket broken = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        // Each connection gets a header that promises 999 bytes but only six follow before the
        // socket closes, so every load fails partway. Any IOException ends the loop, including the
        // one accept throws once broken is closed.
        new Thread(() -> {
            while (true) {
                try (Socket socket = broken.accept()) {
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 999\r\n\r\n<html>".getBytes());
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        new PiratePrefs_(RuntimeEnvironment.getApplication()).customUrl().put("http://localhost:" + broken.getLocalPort());
        launch();
        View error = main.findViewById(R.id.listError);
        assertTrue(TestSupport.waitFor(() -> shown(error)));
        assertTrue(((TextView) error).getText().toString().startsWith("The list could not be loaded."));

        // Only the preference changes here, so the rows that follow show the list reloading from
        // the working site with no other action.
        new PiratePrefs_(main).customUrl().put("http://localhost");
        assertTrue(TestSupport.waitFor(this::rows));
        broken.close();

        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        // This is checked right after the click: the refresh empties the list and shows the
        // spinner before the new page arrives.
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(shown(main.findViewById(R.id.listSpinner)));
        assertTrue(TestSupport.waitFor(this::rows));
    }
}
