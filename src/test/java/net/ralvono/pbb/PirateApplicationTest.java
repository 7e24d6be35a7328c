package net.ralvono.pbb;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.ralvono.pbb.models.TorrentTops;
import net.ralvono.pbb.preferences.PiratePrefs_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PirateApplicationTest {

    PirateApplication app = (PirateApplication) RuntimeEnvironment.getApplication();
    PiratePrefs_ prefs = new PiratePrefs_(app);

    static List<String> ids(List<TorrentTops> tops) {
        List<String> ids = new ArrayList<>();
        for (TorrentTops top : tops) {
            ids.add(top.getId());
        }
        return ids;
    }

    @Test
    public void activeTopsKeepTheCatalogueOrderAndDropUnknownIds() {
        prefs.tops().put("400,48h101,nosuch,101");
        assertEquals(java.util.Arrays.asList("101", "48h101", "400"), ids(app.activeTops()));
    }

    @Test
    public void defaultCategoryFallsBackToTheFirstActiveTop() {
        prefs.tops().put("200,300");
        prefs.defaultCategory().put("300");
        assertEquals("300", app.getDefaultCategory().getId());
        assertEquals(1, app.getDefaultCategoryIndex());

        prefs.defaultCategory().put("nosuch");
        assertEquals("200", app.getDefaultCategory().getId());
        assertEquals(0, app.getDefaultCategoryIndex());
    }
}
