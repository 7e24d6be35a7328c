/*
 * Uses the application's uploader database to subscribe, track each uploader's last torrent and
 * unsubscribe, counting observer calls along the way.
 */
package net.ralvono.pbb.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.ArrayList;

import net.ralvono.pbb.PirateApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploaderDatabaseTest {

    UploaderDatabase db = ((PirateApplication) RuntimeEnvironment.getApplication()).getDatabase();

    @Test
    public void subscriptionsAreKeptInOrderWithTheirLastTorrent() {
        // A one-element array lets the lambda increment a counter.
        final int[] changes = {0};
        db.addObserver(() -> changes[0]++);
        db.subscribeTo("zed");
        db.subscribeTo("amy");
        db.subscribeTo("amy");
        assertTrue(db.isSubscribed("amy"));
        assertFalse(db.isSubscribed("bob"));
        // Subscriptions come back in name order rather than the order they were added, and the
        // repeated "amy" appears only once.
        assertEquals(Arrays.asList("amy", "zed"), new ArrayList<>(db.getSubscriptions()));

        // A new subscription starts with last torrent "0", while an uploader never subscribed
        // gives null.
        assertEquals("0", db.getLastTorrent("amy"));
        db.setLastTorrent("amy", "1003");
        assertEquals("1003", db.getLastTorrent("amy"));
        assertNull(db.getLastTorrent("bob"));

        db.unsubscribe("amy");
        assertFalse(db.isSubscribed("amy"));
        assertEquals(Arrays.asList("zed"), new ArrayList<>(db.getSubscriptions()));
        // Five notifications: three subscribeTo calls, the repeat included, then setLastTorrent
        // and unsubscribe.
        assertEquals(5, changes[0]);
    }
}
