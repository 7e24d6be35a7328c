/*
 * Wires MainActivity in a fixed order. Preferences, saved state and beans are filled before
 * MainActivity.onCreate. The main layout is set after it, and that call binds the drawer views and
 * runs afterViews. The two saved fields go into the state bundle under keys that
 * restoreSavedInstanceState_ reads back. Menu taps the superclass leaves unhandled are routed to
 * download, openInBrowser, refreshItem or share.
 */
package net.ralvono.pbb.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import net.ralvono.pbb.Ads_;
import net.ralvono.pbb.Licencing_;
import net.ralvono.pbb.PirateApplication_;
import net.ralvono.pbb.PirateCommon_;
import net.ralvono.pbb.R;
import net.ralvono.pbb.models.TorrentResult;
import net.ralvono.pbb.models.TorrentTops;
import net.ralvono.pbb.preferences.PiratePrefs_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the beans, preferences and saved state before MainActivity.onCreate, sets the main
 * layout after it, then binds the views and runs afterViews.
 */
public final class MainActivity_
    extends MainActivity
    implements OnViewChangedListener
{

    /**
     * Holds the listeners registered during onCreate; setContentView notifies them once a layout
     * exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so that registerOnViewChangedListener inside init_ adds this
        // activity to its own notifier. The previous one is put back after super.onCreate, so
        // nothing registered later lands here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after MainActivity.onCreate returns, so the view fields are still
        // null during that method and afterViews runs after it.
        setContentView(R.layout.main);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        prefs = new PiratePrefs_(this);
        // Saved state is restored before super.onCreate, so currentTop and savedResult are already
        // back when onCreate runs. On a first start the bundle is null and both fields keep their
        // defaults.
        restoreSavedInstanceState_(savedInstanceState);
        common = PirateCommon_.getInstance_(this);
        ads = Ads_.getInstance_(this);
        licencing = Licencing_.getInstance_(this);
        app = PirateApplication_.getInstance();
        drawerAdapter = NavDrawerAdapter_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each call, including any later one with another layout, notifies the listeners again, so
        // onViewChanged and afterViews run once per call.
        super.setContentView(layoutResID);
        // Activity.findViewById is final here, so the views are reached through a HasViews
        // that hands the lookup back to this activity.
        onViewChangedNotifier_.notifyViewChanged(new HasViews() {
            @Override
            public View findViewById(int id) {
                return MainActivity_.this.findViewById(id);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // These keys must match the ones read in restoreSavedInstanceState_, and both values must
        // be Serializable.
        bundle_.putSerializable("currentTop", currentTop);
        bundle_.putSerializable("savedResult", savedResult);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // A missing key gives null, so a bundle saved without these entries clears both fields.
        currentTop = ((TorrentTops) savedInstanceState.getSerializable("currentTop"));
        savedResult = ((TorrentResult) savedInstanceState.getSerializable("savedResult"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The four items are kept in fields for the activity's own code. Items that menu
        // R.menu.main lacks come back null.
        menuSearch = menu.findItem(R.id.menu_search);
        menuDownload = menu.findItem(R.id.menu_download);
        menuShare = menu.findItem(R.id.menu_share);
        menuBrowser = menu.findItem(R.id.menu_browser);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the first chance. These ids are routed only when it returns false.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.menu_download) {
            download();
            return true;
        }
        if (itemId_ == R.id.menu_browser) {
            openInBrowser();
            return true;
        }
        if (itemId_ == R.id.menu_refresh) {
            refreshItem();
            return true;
        }
        if (itemId_ == R.id.menu_share) {
            share();
            return true;
        }
        // Returning false for unknown ids lets the system go on dispatching the item.
        return false;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The three fields are filled before afterViews, so afterViews can rely on them; an id
        // absent from the layout leaves its field null.
        drawerLayout = ((DrawerLayout) hasViews.findViewById(R.id.drawer_layout));
        leftDrawer = ((ListView) hasViews.findViewById(R.id.left_drawer));
        withAds = hasViews.findViewById(R.id.with_ads);
        afterViews();
    }

    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                // Outside an Activity no result can come back, so the request code is ignored.
                context.startActivity(intent, lastOptions);
            }
        }

    }

}
