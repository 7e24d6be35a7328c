/*
 * Checks how the application turns the stored tops preference into its list of active tops, how it
 * picks the default category from that list, and how saveTops keeps both valid. Each test writes
 * preferences through a PiratePrefs_ bound to the Robolectric application, then reads back through
 * the application's own methods.
 */
package net.ralvono.pbb;

import static org.junit.Assert.assertEquals;

import net.ralvono.pbb.preferences.PiratePrefs_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PirateApplicationTest {

    PirateApplication app = (PirateApplication) RuntimeEnvironment.getApplication();
    PiratePrefs_ prefs = new PiratePrefs_(app);

    @Test
    public void activeTopsKeepTheCatalogueOrderAndDropUnknownIds() {
        // The stored order is ignored and the unknown id is dropped, so the expected list follows
        // the catalogue order: 101, then 48h101, then 400.
        prefs.tops().put("400,48h101,nosuch,101");
        assertEquals(java.util.Arrays.asList("101", "48h101", "400"), TestSupport.ids(app.activeTops()));
    }

    @Test
    public void defaultCategoryFallsBackToTheFirstActiveTop() {
        prefs.tops().put("200,300");
        prefs.defaultCategory().put("300");
        assertEquals("300", app.getDefaultCategory().getId());
        assertEquals(1, app.getDefaultCategoryIndex());

        // An id that is not among the active tops falls back to index 0, the first active top
        // "200".
        prefs.defaultCategory().put("nosuch");
        assertEquals("200", app.getDefaultCategory().getId());
        assertEquals(0, app.getDefaultCategoryIndex());
    }

    @Test
    public void changedTopsKeepOneTopAndAnActiveDefault() {
        prefs.defaultCategory().put("300");
        // The default 300 is not among the saved tops, so it moves to the first saved top, 101.
        app.saveTops(java.util.Arrays.asList("101", "200"));
        assertEquals("101", prefs.defaultCategory().get());

        // Saving an empty list still leaves exactly one top, "all".
        app.saveTops(java.util.Collections.<String>emptyList());
        assertEquals(java.util.Arrays.asList("all"), TestSupport.ids(app.activeTops()));
    }
}
