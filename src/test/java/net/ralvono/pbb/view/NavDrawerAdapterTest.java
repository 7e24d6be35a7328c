/*
 * Checks that the drawer adapter's lines follow the application's saved tops and followed users,
 * and that its highlight stays on a line rather than on a position. labels reads each line's
 * label, and highlighted renders a line into a fresh parent and treats any background as the
 * highlight.
 */
package net.ralvono.pbb.view;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.ralvono.pbb.PirateApplication;
import net.ralvono.pbb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavDrawerAdapterTest {

    PirateApplication app = (PirateApplication) RuntimeEnvironment.getApplication();

    static List<String> labels(NavDrawerAdapter adapter) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add(((NavDrawerAdapter.SlideLine) adapter.getItem(i)).label());
        }
        return labels;
    }

    static boolean highlighted(NavDrawerAdapter adapter, int position) {
        Drawable background = adapter.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication()))
                .getBackground();
        return background != null;
    }

    @Test
    public void userLinesFollowTheDatabaseAndTheSelectionStaysOnItsLine() {
        app.saveTops(Arrays.asList("all", "101"));
        NavDrawerAdapter adapter = NavDrawerAdapter_.getInstance_(app);
        // init is called once, and the user lines asserted later change without another call, so
        // the adapter picks up subscriptions as they change.
        adapter.init();
        adapter.setSelectedTop("101");
        assertEquals(true, highlighted(adapter, 2));

        app.getDatabase().subscribeTo("amy");
        app.getDatabase().subscribeTo("bob");
        assertEquals(Arrays.asList("Categories", "All", "Music", "Followed users", "amy", "bob",
                "PBB", "Settings", "Theme", "Check for updates", "Support", "About"), labels(adapter));
        assertEquals(NavDrawerAdapter.SlideLine.USER, adapter.getItemViewType(5));
        assertEquals(false, adapter.isEnabled(3));
        assertEquals(true, adapter.isEnabled(0));

        adapter.setSelectedPosition(5);
        app.getDatabase().unsubscribe("amy");
        assertEquals("bob", labels(adapter).get(4));
        assertEquals(true, highlighted(adapter, 4));
        assertEquals(false, highlighted(adapter, 2));
    }
}
