/*
 * Runs the search screen, where a query from the launching intent or from the action-bar
 * SearchView becomes a SearchQuery that is shown by a PirateTorrentsFragment list. In two-pane
 * layouts a chosen torrent opens in a TorrentDetailsFragment beside the list; otherwise it opens
 * in TorrentDetailsActivity. mQuery and savedResult survive recreation as instance state, and
 * onResume builds the list fragment from them only once. The list reports loading through
 * onRefreshing, which switches the list, the title-bar progress indicator and the download, share
 * and browser items, and those items act on the torrent of the current details fragment.
 */
package net.ralvono.pbb.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.SearchView;

import net.ralvono.pbb.Ads;
import net.ralvono.pbb.PBBTheme;
import net.ralvono.pbb.PirateApplication;
import net.ralvono.pbb.PirateCommon;
import net.ralvono.pbb.PirateSuggestions;
import net.ralvono.pbb.PirateTorrentAdapter;
import net.ralvono.pbb.R;
import net.ralvono.pbb.Statistics;
import net.ralvono.pbb.models.PirateTops;
import net.ralvono.pbb.models.Torrent;
import net.ralvono.pbb.models.TorrentResult;
import net.ralvono.pbb.models.TorrentTops;
import net.ralvono.pbb.models.query.SearchQuery;
import net.ralvono.pbb.preferences.PiratePrefs_;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity
@OptionsMenu(R.menu.search)
public class SearchableActivity extends Activity implements PirateActivity,
		PirateTorrentAdapter.OnRefreshListener {

	/**
	 * Set in onCreateOptionsMenu and null before then, which is why clearSearchViewFocus checks
	 * it.
	 */
	private SearchView mSearchView;
	/**
	 * Built once in onResume; until then it is null, which refresh and onRefreshing check before
	 * using it.
	 */
	private PirateTorrentsFragment torrentListFrag;
	/**
	 * Only assigned in the two-pane branch of openTorrent, so in single-pane layouts the
	 * action-item handlers find it null and do nothing.
	 */
	private TorrentDetailsFragment torrentDetailsFrag;

	// Action items
	private MenuItem mDownload;
	/**
	 * The three action items are null until the menu is built, so setTorrentAvailable checks each
	 * one separately.
	 */
	private MenuItem mBrowser;
	private MenuItem mShare;

	/**
	 * The current search: restored on recreation, taken from the intent on first creation,
	 * replaced on submit and copied back from the list in onSaveInstanceState.
	 */
	@InstanceState
	SearchQuery mQuery;
	/**
	 * The list's last result, handed back to the rebuilt list fragment in onResume together with
	 * mQuery.
	 */
	@InstanceState
	TorrentResult savedResult;

	@App
	PirateApplication app;

	@Bean
	PirateCommon common;

	@Bean
	Ads ads;

	/**
	 * Search text sent by the launching intent, for example by the search box in
	 * TorrentDetailsActivity.
	 */
	@Extra("query")
	String query;

	@Pref
	PiratePrefs_ prefs;

	private void refresh() {
		if (torrentListFrag != null) {
			torrentListFrag.refresh();
		}
	}

	/**
	 * Queries are recorded for recent suggestions only while the enableHistory preference is on.
	 */
	private void saveQueryHistory(String query) {
		if (prefs.enableHistory().get()) {
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					this, PirateSuggestions.AUTHORITY, PirateSuggestions.MODE);
			suggestions.saveRecentQuery(query, null);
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
			Torrent torrent = torrentDetailsFrag.getTorrent();
			if (torrent != null)
				common.downloadTorrent(torrent);
		}
	}

	/**
	 * Only acts in two-pane layouts, where it empties the details pane and hides the torrent
	 * actions. It depends on twoPanes, so it has to run after setContentView.
	 */
	public void loadPlaceholder() {
		if (twoPanes()) {
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.details_fragment,
					new PlaceholderFragment_());
			transaction.commit();
			setTorrentAvailable(false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The progress feature must be requested before the content view is set, and the theme
		// before super.onCreate, so that both take effect.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		PBBTheme theme = common.getTheme();
		setTheme(theme.themeRes);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nodrawer);
		loadPlaceholder();

		// The light theme gets the black icon; every other theme gets the white one.
		if (theme == PBBTheme.HOLO_LIGHT) {
			getActionBar().setIcon(R.drawable.black_icon);
		} else {
			getActionBar().setIcon(R.drawable.white_icon);
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Keeps the indicator hidden until onRefreshing reports a load.
		setProgressBarIndeterminateVisibility(false);
		// A query passed in the intent starts the search only on the first creation; a restored
		// mQuery, which may be a newer search, is kept when the screen is rebuilt.
		if (query != null && savedInstanceState == null) {
			// Got query from intent
			saveQueryHistory(query);
			mQuery = new SearchQuery(query);
		}
		common.setStatusbarTint();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mSearchView = (SearchView) menu.findItem(R.id.menu_ssearch)
				.getActionView();
		// Kept expanded so the search field is always shown, filled with the current text without
		// submitting it.
		mSearchView.setIconified(false);
		mSearchView.setIconifiedByDefault(false);
		if (mQuery != null)
			mSearchView.setQuery(mQuery.query, false);
		mSearchView.setQueryRefinementEnabled(true);
		// Don't automatically focus the SearchView
		mSearchView.clearFocus();
		// Links the SearchView to this activity's searchable configuration.
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		mSearchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// The category of the current search, as the list's spinners left it, carries over
				// to the new text; with no previous search the first entry of PirateTops.TOPS is used.
				mQuery = (SearchQuery) torrentListFrag.query;
				TorrentTops category = mQuery != null ? mQuery.category
						: PirateTops.TOPS.get(0);
				mQuery = new SearchQuery(query).withCategory(category);
				saveQueryHistory(query);
				// The list receives the new query with a null result.
				torrentListFrag.setQuery(mQuery, null);
				mSearchView.clearFocus();
				// Returning true marks the submit as handled, so the SearchView does not start its
				// own search intent.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return true;
			}
		};
		mSearchView.setOnQueryTextListener(listener);
		// All three items start hidden; setTorrentAvailable shows them once a torrent is open.
		mBrowser = menu.findItem(R.id.menu_browser).setVisible(false);
		mDownload = menu.findItem(R.id.menu_download).setVisible(false);
		mShare = menu.findItem(R.id.menu_share).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		ads.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onError(TorrentResult.TorrentError error) {
		// The error kind is not inspected; the list shows its generic error.
		torrentListFrag.showError();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// CLEAR_TOP closes the activities above an existing MainActivity in the task, this one
		// included.
		case android.R.id.home:
			// This is called when the Home (Up) button is pressed
			// in the Action Bar.
			MainActivity_.intent(this)
					.flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRefreshing(boolean isLoading, boolean isRefresh) {
		Log.v("piratebay", "onRefreshing " + isLoading + " - " + isRefresh);
		if (torrentListFrag == null || isFinishing()) {
			Log.v("piratebay", "onRefreshing bail out");
			return;
		}
		torrentListFrag.setLoadMoreActivated(!isLoading);
		if (isLoading) {
			if (isRefresh) {
				torrentListFrag.setListShown(false);
			} else {
				setProgressBarIndeterminateVisibility(true);
			}
		} else {
			torrentListFrag.setListShown(true);
			setProgressBarIndeterminateVisibility(false);
		}
		setTorrentAvailable(!isLoading && torrentDetailsFrag != null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs on every return, so the guard keeps the existing list. After recreation
		// the field is null again and a new list is built from the restored state.
		if (torrentListFrag != null) {
			Log.v("piratebay", "torrentListFrag already there, bail out");
			return;
		}
		torrentListFrag = PirateTorrentsFragment_.builder().query(mQuery)
				.result(savedResult).build();
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.main_fragment, torrentListFrag);
		transaction.commit();
		ads.onResumeFragments();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (torrentListFrag != null) {
			// These are assigned after super.onSaveInstanceState has run. The query is the list's
			// own, which its spinners may have changed, so it matches the saved result.
			savedResult = torrentListFrag.lastResult();
			mQuery = (SearchQuery) torrentListFrag.query;
		}
	}

	@OptionsItem(R.id.menu_browser)
	void openInBrowser() {
		if (torrentDetailsFrag != null) {
			Statistics.logAction("browser", Statistics.ActionSource.ACTIONBAR);
			Torrent torrent = torrentDetailsFrag.getTorrent();
			if (torrent != null)
				common.openUrl(torrent.pageUrl);
		}
	}

	@Override
	public void openTorrent(Torrent torrent) {
		// In a single-pane layout the torrent is sent as an extra to a separate details activity.
		if (twoPanes()) {
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			torrentDetailsFrag = TorrentDetailsFragment_.builder()
					.torrent(torrent).build();
			transaction.replace(R.id.details_fragment, torrentDetailsFrag);
			transaction.commit();
			setTorrentAvailable(true);
		} else {
			TorrentDetailsActivity_.intent(this).torrent(torrent).start();
		}
	}

	@OptionsItem(R.id.menu_refresh)
	void refreshItem() {
		Statistics.logAction("refresh", Statistics.ActionSource.ACTIONBAR);
		refresh();
	}

	@Override
	public void setTorrentAvailable(boolean available) {
		if (mDownload != null)
			mDownload.setVisible(available);
		if (mShare != null)
			mShare.setVisible(available);
		if (mBrowser != null)
			mBrowser.setVisible(available);
	}

	@OptionsItem(R.id.menu_share)
	void share() {
		if (torrentDetailsFrag != null) {
			Statistics.logAction("share", Statistics.ActionSource.ACTIONBAR);
			Torrent torrent = torrentDetailsFrag.getTorrent();
			if (torrent != null)
				common.shareTorrent(torrent);
		}
	}

	@Override
	public boolean twoPanes() {
		// The answer depends on whether the layout loaded in onCreate contains a details
		// container.
		return findViewById(R.id.details_fragment) != null;
	}

}
