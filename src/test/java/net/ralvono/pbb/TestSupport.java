package net.ralvono.pbb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.ralvono.pbb.models.TorrentTops;
import net.ralvono.pbb.preferences.PiratePrefs_;
import net.ralvono.pbb.view.NavDrawerAdapter;

/**
 * Helpers for the tests and the start command: the site stand-in, pointing the app at it, and
 * waiting for the answers that Ion hands to the main looper.
 */
public class TestSupport {

    /** Starts stubs/site on localhost:80 unless something already answers there. */
    public static synchronized void startSite() throws Exception {
        // Any listener on port 80 counts as up, so whatever already answers there is used instead
        // of a new server.
        if (siteUp()) {
            return;
        }
        // The single source file runs on the same JDK as the tests, with its output going to
        // target/site.log.
        final Process site = new ProcessBuilder(
                System.getProperty("java.home") + "/bin/java", "stubs/site/SiteServer.java")
                .redirectErrorStream(true)
                .redirectOutput(new File("target/site.log"))
                .start();
        // The process is destroyed when the JVM exits, not when a test ends, so later tests in the
        // same run reuse it.
        Runtime.getRuntime().addShutdownHook(new Thread(site::destroy));
        // The wait gives up after 30 s, or as soon as the process dies.
        long end = System.currentTimeMillis() + 30000;
        while (!siteUp() && site.isAlive() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // This is checked again because the loop also ends on process exit or timeout.
        if (!siteUp()) {
            throw new IllegalStateException("the site stand-in did not start, see target/site.log");
        }
    }

    static boolean siteUp() {
        try (Socket socket = new Socket()) {
            // The connect timeout is 500 ms. Refused, timed out or any other failure all count as
            // down.
            socket.connect(new InetSocketAddress("localhost", 80), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Points the app at the stand-in through its own custom URL settings. */
    public static void useSite(Context context) {
        // apply updates the in-memory prefs at once, so the app sees the URL before the write
        // reaches disk.
        new PiratePrefs_(context).edit().customUrl().put("http://localhost").useCustom().put(true).apply();
    }

    /** Runs the main looper until the condition holds, for 20 seconds at the most. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Queued main-looper tasks run before each check, because the answers are posted
            // there. On timeout this returns false instead of throwing, so callers must check the
            // result.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The torrent rows a list shows, without its "next page" footer; 0 before it has an adapter. */
    public static int rows(ListView list) {
        // Footers are subtracted. For example, 31 entries with one footer give 30 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** The labels of the drawer's rows, top to bottom. */
    public static List<String> drawerLabels(ListView drawer) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Every drawer item must be a SlideLine, or the cast throws.
            labels.add(((NavDrawerAdapter.SlideLine) drawer.getAdapter().getItem(i)).label());
        }
        return labels;
    }

    public static List<String> ids(List<TorrentTops> tops) {
        List<String> ids = new ArrayList<>();
        for (TorrentTops top : tops) {
            ids.add(top.getId());
        }
        return ids;
    }

    public static boolean shown(View view) {
        // A null view counts as not shown, and so do INVISIBLE and GONE.
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
