/*
 * Covers the remote settings read at start, update checks from the drawer, the Support and About
 * entries, and licence answers. remote() supplies remote values as system properties named
 * "appbrain." plus a key, and they are cleared after each test. update() reads back the
 * notification posted under id 666. drawer() clicks a drawer row found by its label. answer()
 * builds licence broadcasts that are passed straight to LicenseReceiver.onReceive.
 */
package net.ralvono.pbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import net.ralvono.pbb.preferences.PiratePrefs_;
import net.ralvono.pbb.view.MainActivity_;
import net.ralvono.pbb.view.SearchableActivity_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {

    PirateApplication app = (PirateApplication) RuntimeEnvironment.getApplication();
    PiratePrefs_ prefs = new PiratePrefs_(app);

    @After
    public void clearRemoteSettings() {
        // System properties are shared by the whole JVM, so any key left set would change what the
        // next test's start-up reads.
        for (String key : new String[]{"latestCode", "latestVersion", "latestUrl", "baseUrl"}) {
            System.clearProperty("appbrain." + key);
        }
    }

    static void remote(String key, String value) {
        System.setProperty("appbrain." + key, value);
    }

    Notification update() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Gives null when nothing was posted under that id, which the already-up-to-date case
        // relies on.
        return shadowOf(manager).getNotification(666);
    }

    void drawer(MainActivity_ main, String label) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        int line = TestSupport.drawerLabels(drawer).indexOf(label);
        // The label's index is used as both the position and the id of the click.
        drawer.performItemClick(drawer, line, line);
    }

    @Test
    public void startTakesTheRemoteBaseUrlAndNotifiesANewerVersion() {
        remote("latestCode", "5");
        remote("latestVersion", "2.0");
        remote("latestUrl", "http://localhost/pbb-2.0.apk");
        remote("baseUrl", "http://mirror.localhost");
        // Calling onCreate again reruns the start-up work with the remote values now set.
        app.onCreate();

        // With no custom address in use, the remote base URL is stored as the base URL.
        assertEquals("http://mirror.localhost", prefs.baseUrl().get());
        Notification update = update();
        assertEquals("Update available", shadowOf(update).getContentTitle().toString());
        assertEquals("Version 2.0 is available, tap to get it", shadowOf(update).getContentText().toString());
        Intent opens = shadowOf(update.contentIntent).getSavedIntent();
        assertEquals(Uri.parse("http://localhost/pbb-2.0.apk"), opens.getData());

        // Once a custom address is in use, a new remote base URL is not taken and the stored
        // mirror stays.
        prefs.useCustom().put(true);
        remote("baseUrl", "http://other.localhost");
        app.onCreate();
        assertEquals("http://mirror.localhost", prefs.baseUrl().get());
    }

    @Test
    public void drawerUpdateCheckNotifiesOrSaysWhy() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // No remote values are set yet, so the check fails and the error toast is shown.
        drawer(main, "Check for updates");
        assertEquals("Error checking for updates, try again later", ShadowToast.getTextOfLatestToast());

        // A latest code of 1 is treated as not newer, so only a toast appears and nothing is
        // posted. Below, code 2 is treated as newer and posts the notification.
        remote("latestCode", "1");
        drawer(main, "Check for updates");
        assertEquals("You're already running the latest version", ShadowToast.getTextOfLatestToast());
        assertEquals(null, update());

        remote("latestCode", "2");
        remote("latestVersion", "1.1");
        remote("latestUrl", "http://localhost/pbb-1.1.apk");
        drawer(main, "Check for updates");
        assertEquals("Version 1.1 is available, tap to get it", shadowOf(update()).getContentText().toString());
    }

    @Test
    public void supportAndAbout() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        drawer(main, "Support");
        assertEquals(Uri.parse("https://harborworks.example/support"), shadowOf(main).getNextStartedActivity().getData());

        drawer(main, "About");
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("PBB 1.0", shadowOf(about).getTitle().toString());
        assertTrue(shadowOf(about).getMessage().toString().endsWith("Information missing"));
        // The share runs through the main looper, so idle() lets the started intent be recorded
        // before it is read.
        about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=net.ralvono.pbb", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    static Intent answer(int result) {
        return new Intent("net.ralvono.pbb.LICENSE_RESULT").putExtra("licenseresult", result);
    }

    @Test
    public void withoutTheKeyAppTheAppIsFreeAndShowsTheBanner() {
        // When answer 0 arrives before start-up, premium stays 0, one use is counted and the ad
        // view is shown.
        new LicenseReceiver().onReceive(app, answer(0));
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        assertEquals(0L, (long) prefs.premium().get());
        assertEquals(1, (int) prefs.usageCount().get());
        assertTrue(TestSupport.shown(main.findViewById(R.id.adview)));
    }

    @Test
    public void theReceiverRecordsTheKeyAppsAnswer() {
        // Traced: answer 1 leaves premium at 0, answer 0 sets it to 1, and answers 2 and 9 leave
        // it at 1, which Licencing_ reports as LICENCED.
        new LicenseReceiver().onReceive(app, answer(1));
        assertEquals(0L, (long) prefs.premium().get());
        new LicenseReceiver().onReceive(app, answer(0));
        assertEquals(1L, (long) prefs.premium().get());
        new LicenseReceiver().onReceive(app, answer(2));
        new LicenseReceiver().onReceive(app, answer(9));
        assertEquals(1L, (long) prefs.premium().get());
        assertEquals(LicenseReceiver.Status.LICENCED, Licencing_.getInstance_(app).getPremiumStatus());

        // The stored premium state must hide the ad on the search screen and also show in the
        // About message.
        SearchableActivity_ search = Robolectric.buildActivity(SearchableActivity_.class,
                SearchableActivity_.intent(app).query("knot").get()).setup().get();
        assertEquals(View.GONE, search.findViewById(R.id.adview).getVisibility());
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        drawer(main, "About");
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().endsWith("Premium"));
    }

}
