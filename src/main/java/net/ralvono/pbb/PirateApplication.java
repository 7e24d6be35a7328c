/*
 * Sets up process-wide state when the app starts and serves settings to the rest of the app.
 * onCreate builds the preferences, logs a one-time install event, refreshes the stored base URL
 * from remote settings, listens for preference changes, opens the uploader database and checks for
 * a newer release, posting a notification if one exists. The active category list is kept in
 * preferences as a comma-joined id string: saveTops writes it, activeTopsIds splits it, and
 * activeTops, isActive and the default-category methods filter the fixed PirateTops.TOPS list
 * against it. When the default shared preferences report a change to the "tops" key,
 * onSharedPreferenceChanged keeps at least one category active and the default category among
 * them.
 */
package net.ralvono.pbb;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.appbrain.AppBrain;
import com.appbrain.RemoteSettings;
import com.flurry.android.FlurryAgent;
import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.ralvono.pbb.models.PirateTops;
import net.ralvono.pbb.models.TorrentTops;
import net.ralvono.pbb.models.UploaderDatabase;
import net.ralvono.pbb.preferences.PiratePrefs_;
import net.ralvono.pbb.view.MainActivity_;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.res.StringRes;

@EApplication
public class PirateApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Cached result of the Play Store check. Null means it has not been checked yet, so
     * playStoreInstalled runs the package lookup only once.
     */
    private Boolean mPlayStore = null;

    /**
     * Copy of playStoreInstalled() taken in onCreate, before checkUpdates reads it.
     */
    private boolean playStoreInstalled;

    /**
     * Created in onCreate before any of the startup steps that read it. Calls made before that see
     * null.
     */
    PiratePrefs_ preferences;
    @Bean UploaderDatabase database;
    @StringRes String campaign;
    @StringRes String defaultBaseUrl;

    /**
     * getPackageInfo throws when the package is not installed, so reaching either return true
     * means that package exists. Either the newer or the older store package name counts as
     * installed.
     */
    private boolean _playStoreInstalled() {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(GooglePlayStorePackageNameNew, 0);
            return true;
        } catch (Exception e) {
            // Ignore
        }
        try {
            pm.getPackageInfo(GooglePlayStorePackageNameOld, 0);
            return true;
        } catch (Exception e) {
            // Ignore
        }
        return false;
    }

    private void checkUpdates() {
        try {
            // Any failure is caught and only logged, so startup continues. For example, parseInt
            // throws when latestCode is missing or not a number.
            final RemoteSettings settings = AppBrain.getSettings();
            // Self-update only without the Play Store, unless updateAll is set
            boolean market = !playStoreInstalled || !settings.get("updateAll", "0").equals("0");
            // Example: with the store installed and updateAll "0", market is false and the check
            // is skipped. With updateAll "1", or with no store, it is true.
            if (market) {
                // Check our custom updates
                int latestCode = Integer.parseInt(settings.get("latestCode"));
                // Example: a remote latestCode of 12 against an installed versionCode of 10 posts
                // a notification, and 10 or less does nothing. versionCode returns 0 when its
                // lookup fails, so any positive remote code then notifies.
                if (latestCode > versionCode()) {
                    String latestUrl = settings.get("latestUrl");
                    String latestVersion = settings.get("latestVersion");
                    notifyVersion(latestVersion, latestUrl);
                }
            }
        } catch (Exception e) {
            Log.e("piratebay", "Error checking updates: " + e.getMessage());
        }

    }

    /**
     * Logs the install event at most once per preference store. The registered flag is set only
     * after logging, so later starts skip the block.
     */
    private void registerInstall() {
        if (!preferences.registered().get()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("campaign", campaign);
            FlurryAgent.logEvent("install", params);
            Log.v("piratebay", "Logged install for campaign: " + campaign);
            preferences.edit().registered().put(true).apply();
        }
    }

    /**
     * Takes the remote baseUrl, falling back to the defaultBaseUrl resource when the setting is
     * absent. It stores the value only when the user has not chosen a custom URL and the value
     * differs from the stored one. On errors it logs and leaves the stored URL as it is.
     */
    private void updateBaseURL() {
        try {
            final RemoteSettings settings = AppBrain.getSettings();
            String url = settings.get("baseUrl", defaultBaseUrl);
            Log.v("piratebay", "Found: " + url);

            if (!preferences.useCustom().get() && !url.equals(preferences.baseUrl().get())) {
                Log.v("piratebay", "Updated base URL to: " + url);
                preferences.edit().baseUrl().put(url).apply();
            }
        } catch (Exception e) {
            Log.e("piratebay", "" + e.getMessage());
        }
    }

    /**
     * The result keeps the order of PirateTops.TOPS, not the order of ids in the preference, and
     * ids that match no known category are dropped. Example: the preference "b,a" over TOPS
     * [a,b,c] gives [a,b].
     */
    public List<TorrentTops> activeTops() {
        final Set<String> ids = activeTopsIds();
        return ImmutableList.copyOf(Collections2.filter(
                PirateTops.TOPS, new Predicate<TorrentTops>() {
            @Override
            public boolean apply(TorrentTops torrentTops) {
                return ids.contains(torrentTops.getId());
            }
        }));
    }

    public Set<String> activeTopsIds() {
        // Splits the comma-joined preference written by saveTops. Duplicates collapse in the set,
        // and an empty preference yields a set holding one empty string, which matches no
        // category.
        return ImmutableSet.copyOf(preferences.tops().get().split(","));
    }

    /**
     * If its own package cannot be found, this throws an unchecked exception instead of returning
     * a fallback name.
     */
    public String appName() {
        PackageManager pm = getPackageManager();
        final ApplicationInfo info;
        try {
            info = pm.getApplicationInfo(getPackageName(), 0);
            return pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The custom URL wins whenever useCustom is set, even if the remote settings have changed
     * baseUrl.
     */
    public String getBaseUrl() {
        return preferences.useCustom().get()
                ? preferences.customUrl().get() : preferences.baseUrl().get();
    }

    public UploaderDatabase getDatabase() {
        return database;
    }

    /**
     * Searches all of PirateTops.TOPS, not only the active categories, so the result may be
     * inactive. The fallback is the first active category, and it is computed up front, so this
     * needs at least one active category or get(0) throws.
     */
    public TorrentTops getDefaultCategory() {
        final String key = preferences.defaultCategory().get();
        TorrentTops def = activeTops().get(0);
        return Iterables.find(PirateTops.TOPS, new Predicate<TorrentTops>() {
            @Override
            public boolean apply(TorrentTops torrentTops) {
                return key.equals(torrentTops.getId());
            }
        }, def);
    }

    /**
     * Gives the default category's position within activeTops. A default that is missing or
     * inactive maps to 0. Example: with active [a,b,c], a default of c gives 2 and a default of z
     * gives 0.
     */
    public int getDefaultCategoryIndex() {
        final String key = preferences.defaultCategory().get();
        int pos = Iterators.indexOf(
                activeTops().iterator(), new Predicate<TorrentTops>() {
            @Override
            public boolean apply(TorrentTops torrentTops) {
                return key.equals(torrentTops.getId());
            }
        });
        return pos == -1 ? 0 : pos;
    }

    public boolean isActive(TorrentTops category) {
        Set<String> ids = activeTopsIds();
        return ids.contains(category.getId());
    }

    /**
     * The remote setting defaults to "1", so nagging is on unless the setting is present and holds
     * something other than "1".
     */
    public boolean nag() {
        return AppBrain.getSettings().get("nag", "1").equals("1");
    }

    /** Creates a local notification for an update. */
    public void notifyVersion(String version, String url) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(getString(R.string.update_title))
                .setContentText(getString(R.string.update_message, version));

        // Opens the update URL
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.addCategory(Intent.CATEGORY_DEFAULT);
        browserIntent.setData(Uri.parse(url));

        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(MainActivity_.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(browserIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 666 means a later update notification replaces the earlier one instead of
        // stacking.
        mNotificationManager.notify(666, notification.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialised before updateBaseURL and checkUpdates, which both read AppBrain's remote
        // settings.
        AppBrain.initApp(this);

        // Must exist before registerInstall, updateBaseURL and the change listener, all of which
        // read these preferences.
        preferences = new PiratePrefs_(this);
        registerInstall();
        updateBaseURL();
        // The application itself is the listener, so category changes made anywhere in the app are
        // corrected in onSharedPreferenceChanged.
        registerOnSharedPreferenceChangeListener(this);
        database.open();

        // Must come before checkUpdates, which reads this field. Until this line runs the field is
        // false.
        playStoreInstalled = playStoreInstalled();
        checkUpdates();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Only the category list matters here, and other keys are ignored.
        if ("tops".equals(s)) {
            // An empty list is reset to the first entry of PirateTops.TOPS. This keeps activeTops
            // non-empty for getDefaultCategory, which needs an active entry.
            if (activeTops().size() == 0) {
                // Activate the default
                saveTops(Arrays.asList(PirateTops.TOPS.get(0).getId()));
            } else {
                // Check that default category is part of active tops
                final TorrentTops defTop = getDefaultCategory();
                // getDefaultCategory may return an inactive category, so its position is looked up
                // among the active ones. A result of -1 means it was deactivated, and the first
                // active category becomes the new default.
                int index = Iterators.indexOf(
                        activeTops().iterator(), new Predicate<TorrentTops>() {
                    @Override
                    public boolean apply(TorrentTops torrentTops) {
                        return defTop.getId().equals(torrentTops.getId());
                    }
                });
                if (index == -1) {
                    // Set new default from active tops
                    preferences.defaultCategory().put(activeTops().get(0).getId());
                }
            }
        }
    }

    @Override
    public void onTerminate() {
        // Closes the database opened in onCreate.
        database.close();
        super.onTerminate();
    }

    /**
     * Check if the Play Store is installed on the device. This is used to see
     * if updates from AppBrain should be checked.
     *
     * The method checks for two packages. The result is cached.
     */
    public synchronized boolean playStoreInstalled() {
        // synchronized stops two threads from running the lookup at once. After the first call,
        // the cached value is returned.
        if (null == mPlayStore) {
            mPlayStore = _playStoreInstalled();
        }
        return mPlayStore;
    }
    private static final String GooglePlayStorePackageNameNew = "com.android.vending";
    private static final String GooglePlayStorePackageNameOld = "com.android.market";


    /**
     * Listeners attach to the default shared preferences, the same store onCreate listens on.
     */
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        PreferenceManager.getDefaultSharedPreferences(this).
                registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Stores the ids comma-joined, the format activeTopsIds splits. Example: ["a","b"] becomes
     * "a,b". An id containing a comma would come back split in two.
     */
    public void saveTops(Collection<String> ids) {
        preferences.tops().put(Joiner.on(",").join(ids));
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        PreferenceManager.getDefaultSharedPreferences(this).
                unregisterOnSharedPreferenceChangeListener(listener);
    }

    /** Returns the version code for the application, 0 on failure. */
    public int versionCode() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * As in appName, a missing own package throws instead of returning a fallback.
     */
    protected String versionName() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

}
