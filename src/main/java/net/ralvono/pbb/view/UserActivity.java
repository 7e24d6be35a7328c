/*
 * Lists the torrents of one user, named by an intent extra that is also kept in saved state, in a
 * list fragment that is created on the first resume. A torrent picked from that list opens in a
 * details pane beside the list or in a separate details activity, depending on whether the layout
 * has a details container. The star item subscribes or unsubscribes the user in the application
 * database. The download, share and browser items act on the torrent in the details fragment and
 * stay hidden until openTorrent shows one. Submitting the search view starts the search activity.
 */
package net.ralvono.pbb.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.SearchView;

import net.ralvono.pbb.Ads;
import net.ralvono.pbb.PBBTheme;
import net.ralvono.pbb.PirateApplication;
import net.ralvono.pbb.PirateCommon;
import net.ralvono.pbb.R;
import net.ralvono.pbb.Statistics;
import net.ralvono.pbb.models.Torrent;
import net.ralvono.pbb.models.TorrentResult;
import net.ralvono.pbb.models.query.UserQuery;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;

@EActivity
@OptionsMenu(R.menu.user)
public class UserActivity extends Activity implements PirateActivity {

    /**
     * Filled from the launching intent and restored from saved state, so it can still be null; the
     * star code checks for that before using the database.
     */
    @Extra
    @InstanceState
    String mUser;

    /**
     * Assigned in onCreateOptionsMenu; toggleStar only runs from that menu, so it is set by then.
     */
    private MenuItem mStarItem;

    @Bean
    Ads ads;

    @Bean
    PirateCommon common;

    @App
    PirateApplication app;

    /**
     * Does nothing until onResume has created the list fragment.
     */
    private void refresh() {
        if (torrentListFrag != null) {
            torrentListFrag.refresh();
        }
    }

    @Override
    public void clearSearchViewFocus() {
        if (mSearchView != null) {
            mSearchView.clearFocus();
        }
    }

    @OptionsItem(R.id.menu_download)
    void download() {
        Statistics.logAction(
                "download", Statistics.ActionSource.ACTIONBAR);
        if (torrentDetailsFrag != null) {
            Torrent torrent = torrentDetailsFrag.getTorrent();
            if (torrent != null) {
                common.downloadTorrent(torrent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, and the theme must be set
        // before super.onCreate so the window is built with it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        PBBTheme theme = common.getTheme();
        setTheme(theme.themeRes);
        super.onCreate(savedInstanceState);
        // The light theme gets the black icon and any other theme gets the white one, so the icon
        // contrasts with the action bar.
        if (theme == PBBTheme.HOLO_LIGHT) {
            getActionBar().setIcon(R.drawable.black_icon);
        } else {
            getActionBar().setIcon(R.drawable.white_icon);
        }

        setContentView(R.layout.nodrawer);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        setProgressBarIndeterminateVisibility(false);

        common.setStatusbarTint();
    }

    private SearchView mSearchView;

    // handles search queries from the search bar, which redirects us to the
    // search activity with a proper query

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean light = common.getTheme() == PBBTheme.HOLO_LIGHT;

        mStarItem = menu.findItem(R.id.menu_star);
        // The star is filled only when the user is already subscribed; otherwise the item keeps
        // the icon given in the menu resource.
        if (mUser != null && app.getDatabase().isSubscribed(mUser)) {
            mStarItem.setIcon(light ? R.drawable.star_full_light : R.drawable.star_full);
        }

        // setVisible returns the item itself, so each field holds its hidden item;
        // setTorrentAvailable later shows all three once a torrent is open.
        mDownload = menu.findItem(R.id.menu_download).setVisible(false);
        mShare    = menu.findItem(R.id.menu_share).setVisible(false);
        mBrowser  = menu.findItem(R.id.menu_browser).setVisible(false);

        // Search view
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setQueryRefinementEnabled(true);
        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Returns true for every keystroke, so typing does nothing and only a submit acts.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // The search view is collapsed before the search activity starts, so it is closed
                // when the user comes back here.
                menu.findItem(R.id.menu_search).collapseActionView();
                SearchableActivity_.intent(UserActivity.this)
                        .query(query)
                        .start();
                mSearchView.clearFocus();
                return true;
            }
        };
        mSearchView.setOnQueryTextListener(textChangeListener);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        ads.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // CLEAR_TOP makes the system finish the activities above an existing main activity
                // instead of stacking a new copy on top.
                MainActivity_.intent(this)
                        .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .start();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private PirateTorrentsFragment torrentListFrag;
    private TorrentDetailsFragment torrentDetailsFrag;

    /**
     * Written in onSaveInstanceState and passed to the list fragment builder, so a recreated
     * activity can start from the last result instead of an empty list.
     */
    @InstanceState
    TorrentResult savedResult;

    @Override
    public void onResume() {
        super.onResume();

        // The null check builds and adds the list fragment once per activity instance, so later
        // resumes keep the existing list. After recreation the field is null again and a new
        // fragment replaces the one in the container.
        if (torrentListFrag == null) {
            torrentListFrag = PirateTorrentsFragment_.builder()
                    .query(new UserQuery(mUser))
                    .result(savedResult)
                    .build();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.main_fragment, torrentListFrag);
            ft.commit();

            // Ads are notified only when the list fragment is first added.
            ads.onResumeFragments();
        }
    }

    private MenuItem mDownload;
    private MenuItem mBrowser;
    private MenuItem mShare;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (torrentListFrag != null) {
            // Only a created list fragment can supply a result; before that, savedResult keeps its
            // current value.
            savedResult = torrentListFrag.lastResult();
        }
    }

    @OptionsItem(R.id.menu_browser)
    void openInBrowser() {
        Statistics.logAction(
                "browser", Statistics.ActionSource.ACTIONBAR);
        if (torrentDetailsFrag != null) {
            Torrent torrent = torrentDetailsFrag.getTorrent();
            if (torrent != null) {
                common.openUrl(torrent.pageUrl);
            }
        }
    }

    @Override
    public void openTorrent(Torrent torrent) {
        // In two-pane mode the details fragment is swapped in place and the torrent actions become
        // visible. Otherwise a separate activity shows the torrent and this menu keeps them
        // hidden.
        if (twoPanes()) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            torrentDetailsFrag = TorrentDetailsFragment_.builder().torrent(torrent).build();
            ft.replace(R.id.details_fragment, torrentDetailsFrag);
            ft.commit();
            setTorrentAvailable(true);
        } else {
            TorrentDetailsActivity_.intent(this)
                    .torrent(torrent)
                    .start();
        }
    }

    @OptionsItem(R.id.menu_refresh)
    void refreshItem() {
        Statistics.logAction(
                "refresh", Statistics.ActionSource.ACTIONBAR);
        refresh();
    }

    @Override
    public void setTorrentAvailable(boolean available) {
        if (mDownload != null) {
            mDownload.setVisible(available);
        }
        if (mShare != null) {
            mShare.setVisible(available);
        }
        if (mBrowser != null) {
            mBrowser.setVisible(available);
        }
    }

    @OptionsItem(R.id.menu_share)
    void share() {
        Statistics.logAction(
                "share", Statistics.ActionSource.ACTIONBAR);
        // Acts on whatever torrent the details pane is currently showing.
        Torrent torrent = torrentDetailsFrag.getTorrent();
        if (torrent != null) {
            common.shareTorrent(torrent);
        }
    }

    @OptionsItem(R.id.menu_star)
    void toggleStar() {
        Statistics.logAction(
                "star", Statistics.ActionSource.ACTIONBAR);
        if (mUser != null) {
            boolean light = common.getTheme() == PBBTheme.HOLO_LIGHT;

            // The toggle reads the current subscription from the database rather than the icon, so
            // the icon is corrected even if the subscription changed elsewhere.
            if (app.getDatabase().isSubscribed(mUser)) {
                app.getDatabase().unsubscribe(mUser);
                mStarItem.setIcon(light ? R.drawable.star_empty_light : R.drawable.star_empty);
            } else {
                app.getDatabase().subscribeTo(mUser);
                mStarItem.setIcon(light ? R.drawable.star_full_light : R.drawable.star_full);
            }
        }
    }

    @Override
    public boolean twoPanes() {
        // Two-pane mode depends only on whether the inflated layout contains a details container.
        return findViewById(R.id.details_fragment) != null;
    }
}
