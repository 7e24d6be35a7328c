/*
 * Covers the settings screen, the tops screen, the theme chooser and the mapping from stored theme
 * ids. The default-category list offers only the active tops, and its summaries follow preference
 * writes while the screen is open. Unchecking tops on the tops screen, opened from the drawer's
 * first row, removes them from the drawer and moves the default category. Choosing a theme saves
 * it and relaunches the main screen, whose icons follow the new theme.
 */
package net.ralvono.pbb.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;

import java.util.Arrays;

import net.ralvono.pbb.PBBTheme;
import net.ralvono.pbb.PirateApplication;
import net.ralvono.pbb.PirateCommon_;
import net.ralvono.pbb.R;
import net.ralvono.pbb.TestSupport;
import net.ralvono.pbb.view.MainActivity_;
import net.ralvono.pbb.view.NavDrawerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    PirateApplication app = (PirateApplication) RuntimeEnvironment.getApplication();
    PiratePrefs_ prefs = new PiratePrefs_(app);

    @Test
    public void settingsOfferTheActiveTopsAndShowTheirValues() {
        app.saveTops(Arrays.asList("all", "101", "200"));
        prefs.defaultCategory().put("101");
        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();

        ListPreference category = (ListPreference) settings.findPreference("defaultCategory");
        // Entry values are the saved top ids in order, and the entries are their display names.
        assertArrayEquals(new CharSequence[]{"all", "101", "200"}, category.getEntryValues());
        assertArrayEquals(new CharSequence[]{"All", "Music", "Video"}, category.getEntries());
        // The summary shows the display name of the chosen value, not its id.
        assertEquals("Music", category.getSummary().toString());
        assertEquals("No custom address set", settings.findPreference("customUrl").getSummary().toString());

        // The summaries change with preference writes made while the screen is open, without
        // rebuilding it.
        prefs.defaultCategory().put("200");
        assertEquals("Video", category.getSummary().toString());
        prefs.customUrl().put("http://localhost");
        assertEquals("http://localhost", settings.findPreference("customUrl").getSummary().toString());
        // After saving fewer tops, the list preference offers only the two left.
        app.saveTops(Arrays.asList("all", "200"));
        assertEquals(2, category.getEntries().length);

        Preference tops = settings.findPreference("category");
        // The click listener is called directly and must start the tops screen.
        tops.getOnPreferenceClickListener().onPreferenceClick(tops);
        assertEquals(TopsSettingsActivity_.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uncheckedTopsLeaveTheDrawerAndTheDefaultCategoryFollows() {
        prefs.defaultCategory().put("200");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Drawer row 0 is "Categories", which opens the tops screen checked below.
        drawer.performItemClick(drawer, 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        TopsSettingsActivity_ tops = Robolectric.buildActivity(TopsSettingsActivity_.class, opened).setup().get();
        ListView list = tops.getListView();
        assertEquals(84, list.getAdapter().getCount());

        int video = 12; // all, 48h all, audio, 48h audio, music, ... video
        // Unchecking Video leaves all, 101, 300 and 400. The default 200 is no longer active, so
        // it becomes "all", the first active top.
        list.performItemClick(list.getAdapter().getView(video, null, list), video, video);
        assertEquals(Arrays.asList("all", "101", "300", "400"), TestSupport.ids(app.activeTops()));
        assertFalse(TestSupport.drawerLabels(drawer).contains("Video"));
        assertEquals("all", prefs.defaultCategory().get());

        // Unchecking every remaining top, "all" included, still leaves "all", since saving never
        // drops the last top.
        for (int top : new int[]{0, 4, 32, 48}) {
            list.performItemClick(list.getAdapter().getView(top, null, list), top, top);
        }
        assertEquals(Arrays.asList("all"), TestSupport.ids(app.activeTops()));
        assertTrue(TestSupport.drawerLabels(drawer).contains("All"));
    }

    @Test
    public void aChosenThemeIsSavedAndTheScreenRelaunchesInIt() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView drawer = main.findViewById(R.id.left_drawer);
        int theme = TestSupport.drawerLabels(drawer).indexOf("Theme");
        drawer.performItemClick(drawer, theme, theme);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The chooser opens with the current theme checked at position 0.
        assertEquals(0, chooser.getListView().getCheckedItemPosition());
        assertEquals("Holo Light", chooser.getListView().getAdapter().getItem(1));

        // Choosing position 1 saves "hololight", finishes the screen and starts it again. That
        // started intent builds the relaunched screen.
        chooser.getListView().performItemClick(null, 1, 1);
        assertEquals("hololight", prefs.theme().get());
        assertTrue(main.isFinishing());
        MainActivity_ light = Robolectric.buildActivity(MainActivity_.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        assertEquals(R.style.Theme_PirateHoloLight, (int) shadowOf(light).callGetThemeResId());
        // The row index comes from the old drawer's labels, which are the same on the relaunched
        // screen.
        NavDrawerAdapter.SlideLine settings = (NavDrawerAdapter.SlideLine) ((ListView) light
                .findViewById(R.id.left_drawer)).getAdapter().getItem(TestSupport.drawerLabels(drawer).indexOf("Settings"));
        assertEquals(R.drawable.action_settings_light, (int) settings.icon());
        // Drawables are separate instances, so the search icon is matched by constant state.
        assertSame(light.getResources().getDrawable(R.drawable.action_search_light).getConstantState(),
                shadowOf(light).getOptionsMenu().findItem(R.id.menu_search).getIcon().getConstantState());
    }

    @Test
    public void storedThemeIdsMapToThemes() {
        PirateCommon_ common = PirateCommon_.getInstance_(app);
        for (PBBTheme theme : PBBTheme.values()) {
            prefs.theme().put(theme.id);
            assertEquals(theme, common.getTheme());
        }
        // An unknown id such as "neon" falls back to PIRATE.
        prefs.theme().put("neon");
        assertEquals(PBBTheme.PIRATE, common.getTheme());
    }
}
