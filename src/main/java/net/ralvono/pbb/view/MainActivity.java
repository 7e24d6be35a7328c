/*
 * Main screen that shows a torrent list for the selected top category in main_fragment, with a
 * side drawer for switching categories, opening users and running app actions. When the layout
 * contains details_fragment, a selected torrent opens beside the list; otherwise it opens in its
 * own activity. onCreate applies the theme before the views are built, afterViews wires the
 * drawer, and the first onResume builds the list fragment from the saved top and result, or from
 * the default category. The download, share and browser menu items act on the torrent held by
 * torrentDetailsFrag. They are shown only while a torrent is open in that pane.
 */
package net.ralvono.pbb.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.appbrain.RemoteSettings;
import com.flurry.android.FlurryAgent;

import java.util.Stack;

import net.ralvono.pbb.Ads;
import net.ralvono.pbb.History;
import net.ralvono.pbb.Licencing;
import net.ralvono.pbb.LicenseReceiver;
import net.ralvono.pbb.PBBTheme;
import net.ralvono.pbb.PirateApplication;
import net.ralvono.pbb.PirateCommon;
import net.ralvono.pbb.R;
import net.ralvono.pbb.Statistics;
import net.ralvono.pbb.models.Torrent;
import net.ralvono.pbb.models.TorrentResult;
import net.ralvono.pbb.models.TorrentTops;
import net.ralvono.pbb.models.query.TopQuery;
import net.ralvono.pbb.preferences.PiratePrefs_;
import net.ralvono.pbb.preferences.SettingsActivity_;
import net.ralvono.pbb.preferences.TopsSettingsActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.main)
@OptionsMenu(R.menu.main)
public class MainActivity extends Activity implements PirateActivity,
		SharedPreferences.OnSharedPreferenceChangeListener {

	@Pref PiratePrefs_ prefs;

	@ViewById DrawerLayout drawerLayout;
	@ViewById ListView leftDrawer;
	@ViewById View withAds;

	@Bean PirateCommon common;
	@Bean Ads ads;
	@Bean Licencing licencing;
	@App PirateApplication app;

	@Bean NavDrawerAdapter drawerAdapter;

	private TorrentDetailsFragment torrentDetailsFrag;
	private PirateTorrentsFragment torrentListFrag;
	private SearchView mSearchView;

	/**
	 * onBackPressed drops the top item and reopens the torrent that is then on top, or finishes
	 * the activity once the stack is empty.
	 */
	private Stack<History.HistoryItem> indexHistory = new Stack<>();

	/**
	 * Kept across recreation so that onResume can rebuild the same list with its last result.
	 */
	@InstanceState TorrentTops currentTop;
	@InstanceState TorrentResult savedResult;

	@OptionsMenuItem MenuItem menuSearch;
	@OptionsMenuItem MenuItem menuDownload;
	@OptionsMenuItem MenuItem menuShare;
	@OptionsMenuItem MenuItem menuBrowser;

	/**
	 * Does nothing until setTop has created the list fragment.
	 */
	private void refresh() {
		if (torrentListFrag != null)
			torrentListFrag.refresh();
	}

	@AfterViews
	void afterViews() {
		leftDrawer.setAdapter(drawerAdapter);
		leftDrawer.setOnItemClickListener(new DrawerItemClickListener());

		int iconRes = common.getTheme() == PBBTheme.HOLO_DARK ? R.drawable.ic_drawer : R.drawable.ic_drawer_light;
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, iconRes, R.string.open, R.string.close);
		// The toggle's icon state is synced before it becomes the drawer listener, so the icon
		// matches the drawer's current open or closed state.
		toggle.syncState();
		drawerLayout.setDrawerListener(toggle);

		drawerAdapter.init();

		loadPlaceholder();

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);

		common.fixPadding(this, leftDrawer);
		common.fixPadding(this, withAds);

		app.registerOnSharedPreferenceChangeListener(this);
		LicenseReceiver.check(this);

		// Premium users are not counted; for others each afterViews run adds one to the stored
		// usage count.
		if (!licencing.getPremium()) {
			prefs.usageCount().put(prefs.usageCount().get() + 1);
		}
	}

	@Override
	public void clearSearchViewFocus() {
		if (mSearchView != null)
			mSearchView.clearFocus();
	}

	@OptionsItem(R.id.menu_download)
	void download() {
		if (torrentDetailsFrag != null) {
			Statistics.logAction("download", Statistics.ActionSource.ACTIONBAR);
			Torrent t = torrentDetailsFrag.getTorrent();
			if (t != null) {
				common.downloadTorrent(t);
			}
		}
	}

	public void loadPlaceholder() {
		// In single-pane layouts there is no details container, so nothing is replaced and the
		// menu items stay as they are.
		if (twoPanes()) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.details_fragment, new PlaceholderFragment_());
			ft.commit();
			setTorrentAvailable(false);
		}
	}

	@Override
	public void onBackPressed() {
		if (indexHistory.size() > 0) {
			indexHistory.pop();
		}

		// Example: with stack [A, B], B is popped and A is peeked; a torrent item A is reopened,
		// while a TOP item leaves the screen unchanged. With one item, the pop empties the stack
		// and the activity finishes.
		if (indexHistory.size() > 0) {
			History.HistoryItem item = indexHistory.peek();
			if (item.getType() != History.HistoryType.TOP) {
				History.TorrentItem hist = (History.TorrentItem) item;
				openTorrent(hist.torrent);
			}
		} else {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		PBBTheme theme = common.getTheme();
		// The theme must be set before super.onCreate, or views built afterwards would use the
		// manifest theme.
		setTheme(theme.themeRes);
		super.onCreate(savedInstanceState);
		
		if (theme == PBBTheme.HOLO_LIGHT)
			getActionBar().setIcon(R.drawable.black_icon);
		else
			getActionBar().setIcon(R.drawable.white_icon);
		
		common.setStatusbarTint();
		
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		// Text shared from another app is launched as a search query. This activity still finishes
		// onCreate normally underneath.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
		    if ("text/plain".equals(type)) {
		        String q = intent.getStringExtra(Intent.EXTRA_TEXT);
		        if (q != null)
		        	SearchableActivity_.intent(this).query(q).start();
		    }
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Torrent actions start hidden, and only openTorrent makes them visible again.
		setTorrentAvailable(false);
		menuBrowser.setVisible(false);
		menuDownload.setVisible(false);
		menuShare.setVisible(false);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		mSearchView = (SearchView) menuSearch.getActionView();
		SearchableInfo sinfo = searchManager.getSearchableInfo(getComponentName());
		mSearchView.setSearchableInfo(sinfo);
		mSearchView.setQueryRefinementEnabled(true);

		SearchView.OnQueryTextListener textchange = new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// The search view is collapsed before the search activity starts, so it is closed
				// when the user comes back.
				menuSearch.collapseActionView();
				SearchableActivity_.intent(MainActivity.this).query(query).start();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				// Returning true marks every text change as handled, so the search view does not
				// run its default suggestion behaviour.
				return true;
			}
		};
		mSearchView.setOnQueryTextListener(textchange);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		app.unregisterOnSharedPreferenceChangeListener(this);
		// Detaches the drawer adapter from the database's observers so the destroyed activity's
		// adapter is no longer notified.
		app.getDatabase().removeObserver(drawerAdapter);
		ads.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home:
				// The action bar home button toggles the drawer open or closed.
				if (drawerLayout.isDrawerOpen(leftDrawer)) {
					drawerLayout.closeDrawer(leftDrawer);
				} else {
					drawerLayout.openDrawer(leftDrawer);
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Only the first resume of this instance builds the list; later resumes keep the existing
		// fragment and do not call ads.onResumeFragments again.
		if (torrentListFrag == null) {
			if (currentTop != null) {
				setTop(currentTop, savedResult);
			} else {
				setTop(app.getDefaultCategory(), null);
			}

			ads.onResumeFragments();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Stores the list's last result so that a recreated activity can pass it to setTop in
		// onResume.
		savedResult = torrentListFrag.lastResult();
	}

	@Override
	public boolean onSearchRequested() {
		// Opens the inline search view and returns false, so the system search dialog is not also
		// shown; with no search view yet, returns true.
		if (mSearchView != null) {
			mSearchView.setIconified(false);
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Any change to the site address settings reloads the list; other keys are ignored here.
		if (prefs.baseUrl().key().equals(key)
				|| prefs.customUrl().key().equals(key)
				|| prefs.useCustom().key().equals(key)) {
			refresh();
		}

		// A change to the chosen tops rebuilds the drawer's rows and redraws them.
		if (prefs.tops().key().equals(key)) {
			// refresh nav menu
			drawerAdapter.refreshList();
			drawerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@OptionsItem(R.id.menu_browser)
	void openInBrowser() {
		if (torrentDetailsFrag != null) {
			Statistics.logAction("browser", Statistics.ActionSource.ACTIONBAR);
			Torrent t = torrentDetailsFrag.getTorrent();
			if (t != null) {
				common.openUrl(t.pageUrl);
			}
		}
	}

	@Override
	public void openTorrent(Torrent t) {
		// The layout decides the mode: two panes swap the details fragment in place, one pane
		// starts a separate details activity.
		if (twoPanes()) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			torrentDetailsFrag = TorrentDetailsFragment_.builder().torrent(t).build();
			ft.replace(R.id.details_fragment, torrentDetailsFrag);
			ft.commit();
			setTorrentAvailable(true);
		} else {
			TorrentDetailsActivity_.intent(this).torrent(t).start();
		}
	}

	@OptionsItem(R.id.menu_refresh)
	void refreshItem() {
		Statistics.logAction("refresh", Statistics.ActionSource.ACTIONBAR);
		refresh();
	}

	public void setTop(TorrentTops top, TorrentResult result) {
		currentTop = top;
		
		TopQuery query = new TopQuery(currentTop);

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// A null result builds the fragment with no earlier result; onResume passes the saved one
		// after recreation.
		torrentListFrag = PirateTorrentsFragment_.builder().query(query).result(result).build();
		ft.replace(R.id.main_fragment, torrentListFrag);
		ft.commit();

		String title = getString(currentTop.getName());

		// Example: a 48-hour top titled "Music" shows as "Music (48h)" in the action bar.
		if (currentTop.is48h()) title += " (48h)";
		getActionBar().setTitle(title);

		drawerAdapter.setSelectedTop(currentTop.getId());
	}

	@Override
	public void setTorrentAvailable(boolean available) {
		// Each item is checked for null because it is set only once the options menu exists, and
		// loadPlaceholder can run before that.
		if (menuDownload != null) menuDownload.setVisible(available);
		if (menuShare != null) menuShare.setVisible(available);
		if (menuBrowser != null) menuBrowser.setVisible(available);
	}

	@OptionsItem(R.id.menu_share)
	void share() {
		if (torrentDetailsFrag != null) {
			Statistics.logAction("share", Statistics.ActionSource.ACTIONBAR);
			Torrent t = torrentDetailsFrag.getTorrent();
			if (t != null) {
				common.shareTorrent(t);
			}
		}
	}

	@Override
	public boolean twoPanes() {
		// Two-pane mode is inferred from whether the current layout includes the details
		// container.
		return findViewById(R.id.details_fragment) != null;
	}

	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			Object obj = drawerAdapter.getItem(position);
			// The row's view type decides which line class the item is cast to.
			int type = drawerAdapter.getItemViewType(position);

			switch (type) {
				// Each view type fixes which line class the item is cast to.
				case NavDrawerAdapter.SlideLine.TOP:
					TorrentTops top = ((NavDrawerAdapter.TopLine)obj).top;
					setTop(top, null);
					break;

				case NavDrawerAdapter.SlideLine.USER:
					String user = ((NavDrawerAdapter.UserLine)obj).user;
					UserActivity_.intent(MainActivity.this).mUser(user).start();
					break;

				case NavDrawerAdapter.SlideLine.SEPARATOR:
					// The separator "settings" key opens the tops settings, while the action
					// "settings" key opens the general settings.
					String key = ((NavDrawerAdapter.SeparatorLine)obj).actionId;
					if ("settings".equals(key)) {
						Statistics.logAction("settings", Statistics.ActionSource.SLIDEMENU);
						TopsSettingsActivity_.intent(MainActivity.this).start();
					}
					break;

				case NavDrawerAdapter.SlideLine.ACTION:
					String action = ((NavDrawerAdapter.ActionLine)obj).actionId;

					if ("support".equals(action)) {
						Statistics.logAction("support", Statistics.ActionSource.SLIDEMENU);
						common.openSupport();

					} else if ("settings".equals(action)) {
						Statistics.logAction("settings", Statistics.ActionSource.SLIDEMENU);
						SettingsActivity_.intent(MainActivity.this).start();

					} else if ("updates".equals(action)) {
						try {
							RemoteSettings settings = AppBrain.getSettings();
							// A missing or non-numeric latestCode makes parseInt throw, which the
							// catch below reports as an error. Example: latestCode 12 against
							// version code 10 raises a version notice, while 10 against 10 shows
							// the up-to-date toast.
							int latestCode = Integer.parseInt(settings.get("latestCode"));
							Log.v("piratebay", "Compare " + latestCode + " and " + app.versionCode());

							if (latestCode > app.versionCode()) {
								String url = settings.get("latestUrl");
								String title = settings.get("latestVersion");
								app.notifyVersion(title, url);
							} else
								Toast.makeText(MainActivity.this, "You're already running the latest version", Toast.LENGTH_SHORT).show();

						} catch (Exception e) {
							Log.v("piratebay", "Error checking for updates: ", e);
							Toast.makeText(MainActivity.this, "Error checking for updates, try again later", Toast.LENGTH_SHORT).show();
						}
					} else if ("about".equals(action)) {
						Statistics.logAction("about", Statistics.ActionSource.SLIDEMENU);
						common.about();

					} else if ("theme".equals(action)) {
						Statistics.logAction("theme", Statistics.ActionSource.SLIDEMENU);

						common.showThemeChooser(new PBBTheme.OnThemeSelected() {
							@Override
							public void onSelected(PBBTheme theme) {
								// The theme is applied only in onCreate, so the activity is
								// finished and restarted with its own intent to pick up the
								// choice.
								common.setTheme(theme);

								// Relaunch this activity
								Intent intent = getIntent();
								finish();
								startActivity(intent);
							}
						});
					}

					break;
			}

			// The drawer is closed after every click, whatever the row type.
			drawerLayout.closeDrawers();
		}
	}
}
