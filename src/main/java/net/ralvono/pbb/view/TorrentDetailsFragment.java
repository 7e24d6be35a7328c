/*
 * Shows a torrent's description, header card, comments and file list inside a TabHost. If details
 * are already stored, onResume renders them; otherwise fetchTorrent requests them and
 * onDetailsResult stores and renders them. updateUI fills the views and starts a second request
 * for the file list, whose callback fills the files tab. refreshing swaps the main content and the
 * spinner.
 */
package net.ralvono.pbb.view;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.koushikdutta.async.future.FutureCallback;

import java.util.List;

import net.ralvono.pbb.PBBTheme;
import net.ralvono.pbb.PirateApplication;
import net.ralvono.pbb.PirateCommon;
import net.ralvono.pbb.R;
import net.ralvono.pbb.models.Torrent;
import net.ralvono.pbb.models.TorrentDetails;
import net.ralvono.pbb.models.TorrentDetailsResult;
import net.ralvono.pbb.models.TorrentFile;
import net.ralvono.pbb.parse.PirateAPI;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment
public class TorrentDetailsFragment extends Fragment implements
		PirateAPI.TorrentDetailsResponseHandler {

	/**
	 * Needed to fetch details and the file list.
	 */
	@FragmentArg
	Torrent torrent;

	/**
	 * Null until loaded, given as an argument or set by setDetails.
	 */
	@FragmentArg
	TorrentDetails details;

	@ViewById
	LinearLayout detailsFiles;

	@ViewById
	LinearLayout detailsComments;

	@ViewById
	View detailMain;

	@ViewById
	View detailSpinner;

	@App
	PirateApplication app;

	@Bean
	PirateCommon common;

	/**
	 * The title is set only when the host is not a two-pane PirateActivity, so the split search
	 * screen keeps its own title. The result arrives in onDetailsResult.
	 */
	private void fetchTorrent() {

		Log.v("piratebay", "fetchTorrent " + torrent);
		if (!(getActivity() instanceof PirateActivity)
				|| !((PirateActivity) getActivity()).twoPanes()) {
			getActivity().getActionBar().setTitle(torrent.name);
		}
		PirateAPI.getDetails(getActivity(), torrent.pageUrl, this);
	}

	private void updateUI() {
		// Without a view nothing is drawn, but details stay stored for the next onResume.
		if (getView() == null) {
			return;
		}

		// Description
		AQuery query = new AQuery(getView()).id(R.id.details_description);
		query.text(details.description);
		if (query.getTextView() != null) {
			Linkify.addLinks(query.getTextView(), Linkify.WEB_URLS);
		}

		// Header
		DetailsCard card = (DetailsCard) getView().findViewById(
				R.id.details_header);
		card.setTorrent(torrent, details);

		// Once detached, the inflater and string lookups below would need an activity, so
		// rendering stops after the header.
		if (getActivity() == null)
			return;

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		try {
			TabHost tabHost = (TabHost) getView().findViewById(
					android.R.id.tabhost);
			TabWidget tabWidget = tabHost.getTabWidget();
			ViewGroup tab;
			TextView text;
			// Tab 2 is the comments tab and its child 1 is the label; with 5 comments the label is
			// built from tab_comments_count and 5. Any failure leaves the label as it was.
			tab = (ViewGroup) tabWidget.getChildAt(2);
			text = (TextView) tab.getChildAt(1);
			String commTitle = getString(R.string.tab_comments_count,
					details.comments.size());
			text.setText(commTitle);
		} catch (Exception e) {
		}

		// Comments
		detailsComments.removeAllViews();
		for (TorrentDetails.Comment c : details.comments) {
			View commentView = inflater.inflate(R.layout.comment_item, null);
			AQuery commentQuery = new AQuery(commentView);
			commentQuery.id(R.id.comment_author).text(c.author);
			commentQuery.id(R.id.comment_date).text(c.date);
			commentQuery.id(R.id.comment_text).text(c.text);
			detailsComments.addView(commentView);
			Log.v("piratebay", "Adding comment " + c.text);
		}

		// Lets the host show its download, share and browser actions.
		if (getActivity() instanceof PirateActivity) {
			((PirateActivity) getActivity()).setTorrentAvailable(true);
		}

		detailsFiles.removeAllViews();
		FutureCallback<List<TorrentFile>> callback = new FutureCallback<List<TorrentFile>>() {

			@Override
			public void onCompleted(Exception e, List<TorrentFile> files) {
				try {
					TabHost tabHost = (TabHost) getView().findViewById(
							android.R.id.tabhost);
					TabWidget tabWidget = tabHost.getTabWidget();
					ViewGroup tab;
					TextView text;
					// Tab 1 is the files tab, following the order built in onActivityCreated.
					tab = (ViewGroup) tabWidget.getChildAt(1);
					text = (TextView) tab.getChildAt(1);
					String filesTitle = getString(R.string.tab_files_count,
							files.size());
					text.setText(filesTitle);
				} catch (Exception e2) {
				}

				// This callback can run after the fragment has detached; the list is then left.
				if (files != null && getActivity() != null) {
					LayoutInflater inflater = (LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					for (TorrentFile f : files) {
						// Null entries in the list are skipped.
						if (f == null)
							continue;
						View fileView = inflater.inflate(R.layout.file_item, null);
						AQuery fileQuery = new AQuery(fileView);
						fileQuery.id(R.id.file_name).text(f.filename);
						fileQuery.id(R.id.file_size).text(f.size);
						detailsFiles.addView(fileView);
					}
				}
			}
		};
		// For a torrent id of 123 this requests the base URL followed by
		// "/ajax_details_filelist.php?id=123".
		PirateAPI.getTorrentFiles(
				getActivity(),
				app.getBaseUrl() + "/ajax_details_filelist.php?id="
						+ torrent.torrentId()).setCallback(callback);
	}

	public TorrentDetails getDetails() {
		return details;
	}

	public Torrent getTorrent() {
		return torrent;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TabHost tabHost = (TabHost) getView().findViewById(
				android.R.id.tabhost);
		tabHost.setup();
		TabWidget tabWidget = tabHost.getTabWidget();
		FrameLayout tabContent = tabHost.getTabContentView();
		TextView[] tabSpecTitles = new TextView[tabWidget.getTabCount()];

		for (int i = 0; i < tabWidget.getTabCount(); i++) {
			tabSpecTitles[i] = (TextView) tabWidget.getChildTabViewAt(i);
		}

		tabWidget.removeAllViews();

		for (int i = 0; i < tabContent.getChildCount(); i++) {
			tabContent.getChildAt(i).setVisibility(View.GONE);
		}

		for (int i = 0; i < tabSpecTitles.length; i++) {
			TextView label = tabSpecTitles[i];
			final View tabContentView = tabContent.getChildAt(i);
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(
					(String) label.getTag()).setContent(
					new TabHost.TabContentFactory() {
						@Override
						public View createTabContent(String tag) {
							return tabContentView;
						}

					});

			tabSpec.setIndicator(label.getText(), label.getBackground());

			tabHost.addTab(tabSpec);
		}

		// The Pirate theme uses its own tab indicator
		if (common.getTheme() == PBBTheme.PIRATE) {
			tabHost.getTabWidget()
					.getChildAt(0)
					.setBackgroundResource(R.drawable.tab_indicator_pirate);
			tabHost.getTabWidget()
					.getChildAt(1)
					.setBackgroundResource(R.drawable.tab_indicator_pirate);
			tabHost.getTabWidget()
					.getChildAt(2)
					.setBackgroundResource(R.drawable.tab_indicator_pirate);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.details_fragment, container, false);
	}

	@Override
	public void onDetailsResult(TorrentDetailsResult result) {
		// Success stores and renders the details; failure shows a toast, ignoring any error in
		// showing it. Both paths hide the spinner.
		if (result.isSuccess()) {
			details = result.get();
			updateUI();
			refreshing(false);
		} else {
			try {
				Toast.makeText(getActivity(), "Network Error",
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
			refreshing(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Stored details are rendered without a request; otherwise a request is made if a torrent
		// is known, and with neither nothing happens.
		if (details != null) {
			updateUI();
			refreshing(false);
		} else if (torrent != null) {
			fetchTorrent();
		}
	}

	/**
	 * Handle spinner visibility
	 */
	public void refreshing(boolean isRefreshing) {
		// Does nothing once detached; the two views fade in opposite directions.
		if (getActivity() == null)
			return;
		if (isRefreshing) {
			detailMain
					.startAnimation(AnimationUtils.loadAnimation(getActivity(),
							android.R.anim.fade_out));
			detailSpinner
					.startAnimation(AnimationUtils.loadAnimation(getActivity(),
							android.R.anim.fade_in));
			detailMain.setVisibility(View.GONE);
			detailSpinner.setVisibility(View.VISIBLE);
		} else {
			detailMain
					.startAnimation(AnimationUtils.loadAnimation(getActivity(),
							android.R.anim.fade_in));
			detailSpinner
					.startAnimation(AnimationUtils.loadAnimation(getActivity(),
							android.R.anim.fade_out));
			detailMain.setVisibility(View.VISIBLE);
			detailSpinner.setVisibility(View.GONE);
		}
	}

	/**
	 * Only stores the details; they are drawn on the next onResume.
	 */
	public void setDetails(TorrentDetails details) {
		this.details = details;
	}
}
