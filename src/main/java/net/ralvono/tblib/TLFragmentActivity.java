/*
 * Base activity that sets up the action bar, an analytics session and a fixed options menu of
 * sort, search, refresh, settings and about items. Subclasses supply the tracker identifier, store
 * address and settings screen through abstract methods, and they react to sort and refresh by
 * overriding empty hooks. Each instance gets the one shared tracker in onCreate, and a static
 * counter of open instances lets the last onDestroy stop the shared session. The menu item fields
 * are assigned only in onCreateOptionsMenu, so the methods that toggle those items depend on the
 * menu having been built.
 */
package net.ralvono.tblib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

@SuppressWarnings("deprecation")
public abstract class TLFragmentActivity extends SherlockFragmentActivity {
    /**
     * Assigned in onCreate, so setActionBarTitle works only after onCreate has run.
     */
    private ActionBar mActionBar;
    private GoogleAnalyticsTracker tracker;
    /**
     * Activities of this class that are open; the tracker is one shared instance.
     */
    private static int openActivities;
    /**
     * These three fields stay null until onCreateOptionsMenu runs, so showSortButton and
     * hideRefreshButton must not be called before the menu exists.
     */
    protected MenuItem mSearchItem;
    protected MenuItem mSortItem;
    protected MenuItem mRefreshItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar = getSupportActionBar();

        // Google Analytics stuff
        this.tracker = GoogleAnalyticsTracker.getInstance();
        // The trackerID supplied by the subclass must be available before super.onCreate returns
        // here. The shared session is stopped in onDestroy once no such activity is open.
        this.tracker.startNewSession(trackerID(), 20, this);
        // Counted after the session starts; onDestroy decrements the same counter, so every
        // created instance is matched by one decrement.
        openActivities++;
    }

    /**
     * Returns null if called before onCreate, because the field is set there.
     */
    protected GoogleAnalyticsTracker getTracker() {
        return tracker;
    }

    /**
     * Identifier passed to startNewSession in onCreate; the 20 passed with it is the tracker's
     * dispatch interval.
     */
    protected abstract String trackerID();

    /**
     * Store page address that the about dialog's share button passes to Utils.shareApplication.
     */
    protected abstract String marketURL();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The last activity to close stops the session that all of them share.
        if (--openActivities == 0)
            this.tracker.stopSession();
    }


    protected void setActionBarTitle(String title) {
        mActionBar.setTitle(title);
    }

    /**
     * The sort item is created hidden, so it appears only for subclasses that call this after the
     * menu is built.
     */
    protected void showSortButton() {
        mSortItem.setVisible(true);
    }

    protected void hideRefreshButton() {
        mRefreshItem.setVisible(false);
    }

    /**
     * Perform the sorting action
     */
    protected void sortAction() {};

    /**
     * Perform the refresh action
     */
    protected void refresh() {};

    /**
     * All items share group 0 and item ID 0, so they cannot be told apart by ID; each gets its own
     * click listener instead. Items in CATEGORY_ALTERNATIVE sort after Settings and About, which
     * are in CATEGORY_SYSTEM.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Sort buttons
        mSortItem = menu.add(0, 0, Menu.CATEGORY_ALTERNATIVE, R.string.menu_sort);
        // SHOW_AS_ACTION_ALWAYS keeps sort in the action bar itself rather than in the overflow
        // list.
        mSortItem.setIcon(R.drawable.collections_sort_by_size).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Hidden at creation; showSortButton reveals it later.
        mSortItem.setVisible(false).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                sortAction();
                return true;
            }
        });

        // Search button
        mSearchItem = menu.add(0, 0, Menu.CATEGORY_ALTERNATIVE, R.string.menu_search);
        mSearchItem.setIcon(R.drawable.action_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mSearchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onSearchRequested();
                return true;
            }
        });

        // Refresh buton
        mRefreshItem = menu.add(0, 0, Menu.CATEGORY_ALTERNATIVE, R.string.menu_refresh);
        // SHOW_AS_ACTION_NEVER puts refresh in the overflow list, along with Settings and About.
        mRefreshItem.setIcon(R.drawable.navigation_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        mRefreshItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                refresh();
                return true;
            }
        });

        // Settings
        MenuItem settings = menu.add(0, 0, Menu.CATEGORY_SYSTEM, R.string.menu_settings);
        settings.setIcon(R.drawable.action_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        settings.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                openSettings();
                return true;
            }
        });

        // About
        MenuItem about = menu.add(0, 0, Menu.CATEGORY_SYSTEM, R.string.menu_about);
        about.setIcon(R.drawable.action_about).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        about.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                about();
                return true;
            }
        });
        // Returning true lets the menu be displayed.
        return true;
    }

    protected abstract void openSettings();

    /**
     * Builds a dialog titled with the app label and version name. Close dismisses it, and Share
     * hands the label and marketURL() to Utils.shareApplication.
     */
    protected void about() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(this.appName() + " " + this.version());
        alertDialog.setMessage("by Example Studio <support@studio.example>");

        // Fake NEUTRAL BUTTON to emulate 'Cancel'
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, this.getString(R.string.pref_dialog_close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, this.getString(R.string.pref_dialog_share), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // TLFragmentActivity.this is needed because a plain this inside the listener would
                // refer to the anonymous class, not the activity.
                Utils.shareApplication(TLFragmentActivity.this, appName(), marketURL());
            }
        });
        alertDialog.show();
    }

    /**
     * Reads versionName from this app's own package info. The NameNotFoundException checked
     * exception is rethrown unchecked instead of being handled.
     */
    protected String version() {
        // Version of the app
        String version;
        try {
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        return version;
    }

    /**
     * Reads the label declared for this application. getApplicationLabel returns a CharSequence,
     * which is converted with toString.
     */
    protected String appName() {
        PackageManager pm = this.getPackageManager();
        String name;
        try {
            name = pm.getApplicationLabel(pm.getApplicationInfo(this.getPackageName(), 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        return name;
    }
}
