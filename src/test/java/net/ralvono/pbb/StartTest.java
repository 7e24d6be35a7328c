/*
 * Starts the main activity with no saved preferences. It checks that the application is the
 * generated PirateApplication_, that the title is the default top "All" and that the drawer rows
 * appear in order.
 */
package net.ralvono.pbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import net.ralvono.pbb.view.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startOpensTheDefaultTopWithTheDrawer() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PirateApplication_);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();

        assertEquals("All", main.getActionBar().getTitle().toString());
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Every drawer row is compared, including the "Categories" and "PBB" rows, so adding or
        // moving any row changes this list.
        assertEquals(java.util.Arrays.asList("Categories", "All", "Music", "Video", "Applications", "Games",
                "PBB", "Settings", "Theme", "Check for updates", "Support", "About"),
                TestSupport.drawerLabels(drawer));
    }
}
