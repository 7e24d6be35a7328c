/*
 * Shows one torrent's details full screen by passing the torrent extra to a new
 * TorrentDetailsFragment in main_fragment. The action bar offers download, share and browser
 * actions and a collapsible search box, and a submitted search starts SearchableActivity with the
 * text as its query extra. Loaded details are saved in the instance-state bundle under "details"
 * and pushed back into the fragment on restore.
 */
package net.ralvono.pbb.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import java.io.Serializable;

import net.ralvono.pbb.Ads;
import net.ralvono.pbb.PBBTheme;
import net.ralvono.pbb.PirateCommon;
import net.ralvono.pbb.R;
import net.ralvono.pbb.models.Torrent;
import net.ralvono.pbb.models.TorrentDetails;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;

@EActivity
@OptionsMenu(R.menu.details)
public class TorrentDetailsActivity extends Activity {

	/**
	 * Filled from the intent extra; the action handlers read that same "torrent" extra straight
	 * from the intent instead.
	 */
	@Extra
	Torrent torrent;

	@Bean
	PirateCommon common;

	@Bean
	Ads ads;

	private TorrentDetailsFragment detailsFragment;

	@OptionsItem(R.id.menu_download)
	void download() {
		// Nothing happens when the extra is missing or is not a Torrent.
		Serializable extra = getIntent().getExtras().getSerializable("torrent");
		if (extra != null && extra instanceof Torrent) {
			common.downloadTorrent((Torrent) extra);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate for it to apply.
		PBBTheme theme = common.getTheme();
		setTheme(theme.themeRes);
		super.onCreate(savedInstanceState);

		if (theme == PBBTheme.HOLO_LIGHT) {
			getActionBar().setIcon(R.drawable.black_icon);
		} else {
			getActionBar().setIcon(R.drawable.white_icon);
		}
		setContentView(R.layout.nodrawer);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Create the detail fragment and add it to the activity
		// using a fragment transaction.
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		// The fragment is rebuilt on every onCreate, recreation included, which is why saved
		// details must be pushed into it on restore.
		detailsFragment = TorrentDetailsFragment_.builder().torrent(torrent)
				.build();
		transaction.replace(R.id.main_fragment, detailsFragment);
		transaction.commit();
		common.setStatusbarTint();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Get the SearchView and set the searchable configuration
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		final MenuItem searchItem = menu.findItem(R.id.menu_search);
		SearchView searchView = (SearchView) searchItem.getActionView();
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));

		// Starts as an icon; submitting collapses it again before leaving.
		searchView.setIconifiedByDefault(true);
		searchView.setQueryRefinementEnabled(true);
		SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				searchItem.collapseActionView();
				SearchableActivity_.intent(TorrentDetailsActivity.this)
						.query(query).start();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return true;
			}
		};
		searchView.setOnQueryTextListener(listener);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		ads.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up simply finishes, returning to whichever screen started this one.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onCreate, so detailsFragment exists and receives the details before it
		// resumes and would otherwise fetch them again.
		super.onRestoreInstanceState(savedInstanceState);
		Serializable details = savedInstanceState.getSerializable("details");
		if (details != null && details instanceof TorrentDetails && detailsFragment != null) {
			detailsFragment.setDetails((TorrentDetails) details);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves nothing until details have loaded.
		if (detailsFragment != null && detailsFragment.getDetails() != null)
			outState.putSerializable("details", detailsFragment.getDetails());
	}

	@OptionsItem(R.id.menu_browser)
	void openInBrowser() {
		Serializable extra = getIntent().getExtras().getSerializable("torrent");
		if (extra != null && extra instanceof Torrent) {
			common.openUrl(((Torrent) extra).pageUrl);
		}
	}

	@OptionsItem(R.id.menu_share)
	void share() {
		Serializable extra = getIntent().getExtras().getSerializable("torrent");
		if (extra != null && extra instanceof Torrent) {
			common.shareTorrent((Torrent) extra);
		}
	}

}
