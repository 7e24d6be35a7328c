/*
 * List fragment that shows torrent results in one of three exclusive states: the list, a loading
 * spinner, or an error message. The adapter reports progress through the OnRefreshListener
 * callbacks onRefreshing and onError, and these switch between the states with fade animations.
 * The adapter itself is not created here; subclasses assign mAdapter. The three state views are
 * looked up in onActivityCreated, so the show methods depend on that having run. An optional
 * footer with a next-page button is added once by setIncludeFooter and then toggled, and its click
 * asks the adapter for the next page. Tapping a row opens a dialog of actions for that torrent.
 */
package net.ralvono.tblib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.androidquery.AQuery;

import net.ralvono.tblib.adapters.TorrentAdapter;
import net.ralvono.tblib.models.Torrent;
import net.ralvono.tblib.models.TorrentQuery;
import net.ralvono.tblib.models.TorrentResult;

public abstract class TorrentsFragment extends SherlockListFragment implements TorrentAdapter.OnRefreshListener {
    /**
     * Never assigned in this class. refresh, the next-page button and row clicks all use it
     * without a null check, so a subclass must set it first.
     */
    protected TorrentAdapter mAdapter;
    /**
     * Null until setIncludeFooter runs. While it is null, showFooter and hideFooter only log a
     * warning.
     */
    protected View mFooterView;

    /**
     * Holds the ListView returned by getListView. It is typed as View because only its visibility
     * and animation are changed.
     */
    protected View mListView;
    protected View mSpinnerView;
    protected View mErrorView;

    /**
     * Lives inside the footer and is null until setIncludeFooter runs, so setLoadMoreActivated has
     * no effect before then.
     */
    protected Button mNextPage;


    public interface OnTorrentQueryListener {
        void onTorrentQuery(TorrentQuery query, boolean isNewsearch);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view to the container
        // itself.
        return inflater.inflate(R.layout.torrent_list, container, false);
    }

    @Override
    public void onDestroyView() {
        // Stops the adapter's running tasks before the view is torn down; the null check covers a
        // subclass that never set an adapter.
        if (this.mAdapter != null) {
            this.mAdapter.stopTasks();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AQuery aq = new AQuery(getView());
        // The error text resource is passed through Html.fromHtml, so any markup in it is shown
        // formatted rather than as raw tags.
        aq.id(R.id.listError).text(Html.fromHtml(getString(R.string.error_message)));

        // These cached views are what showList, showSpinner and showError toggle.
        this.mListView = this.getListView();
        this.mSpinnerView = getView().findViewById(R.id.listSpinner);
        this.mErrorView = getView().findViewById(R.id.listError);
    }

    public void refresh() {
        // Scrolls to the first row with zero offset before the adapter reloads, so new results
        // start at the top.
        getListView().setSelectionFromTop(0, 0);
        this.mAdapter.refresh();
    }

    public void showError() {
        Log.v("torrentslib", "showError");
        // Skipping when already visible avoids restarting the fade animations on repeated errors.
        // As in showList, the animations are skipped once the activity is gone.
        if (this.mErrorView.getVisibility() != View.VISIBLE) {
            // Loading an animation needs the activity as a Context; when getActivity() is null
            // after detach, the animation is skipped but the visibility changes below still apply.
            if (this.mListView.getVisibility() == View.VISIBLE && this.getActivity() != null) {
                mListView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }
            if (this.mSpinnerView.getVisibility() == View.VISIBLE && this.getActivity() != null) {
                mSpinnerView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }
            if (this.getActivity() != null) {
                mErrorView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            }

            // Exactly one of the three views is left VISIBLE; the other two are GONE, so they take
            // no layout space.
            this.mListView.setVisibility(View.GONE);
            this.mErrorView.setVisibility(View.VISIBLE);
            this.mSpinnerView.setVisibility(View.GONE);
        }
    }

    public void showList() {
        Log.v("torrentslib", "showList");
        // Returns early when the list is already shown, so repeated calls do not replay the fade.
        if (this.mListView.getVisibility() != View.VISIBLE) {
            if (this.mErrorView.getVisibility() == View.VISIBLE && this.getActivity() != null) {
                mErrorView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }
            if (this.mSpinnerView.getVisibility() == View.VISIBLE && this.getActivity() != null) {
                mSpinnerView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }
            if (this.getActivity() != null) {
                mListView.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.fade_in));
            }
            this.mListView.setVisibility(View.VISIBLE);
            this.mErrorView.setVisibility(View.GONE);
            this.mSpinnerView.setVisibility(View.GONE);
        }
    }

    public void showSpinner() {
        Log.v("torrentslib", "showSpinner");
        // Same pattern as showList, with the spinner as the view that fades in.
        if (this.mSpinnerView.getVisibility() != View.VISIBLE) {
            if (this.mListView.getVisibility() == View.VISIBLE && this.getActivity() != null) {
                mListView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }
            if (this.mErrorView.getVisibility() == View.VISIBLE && this.getActivity() != null) {
                mErrorView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }
            if (this.getActivity() != null) {
                mSpinnerView.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.fade_in));
            }
            this.mListView.setVisibility(View.GONE);
            this.mErrorView.setVisibility(View.GONE);
            this.mSpinnerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the torrent's page address through Utils.openUrl, using the current activity.
     */
    public void openPage(Torrent t) {
        Utils.openUrl(getActivity(), t.pageUrl);
    }

    public void setIncludeFooter() {
        Log.v("torrentslib", "Include footer");
        // The null check makes this idempotent, so the footer is inflated and added to the list at
        // most once.
        if (this.mFooterView == null) {
            LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mFooterView = li.inflate(R.layout.footer, null, false);

            this.mNextPage = (Button) this.mFooterView.findViewById(R.id.next_button);
            this.mNextPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.fetchNewPage();
                }
            });
            // On Android versions before 4.4, ListView accepts footer views only before an adapter
            // is set, so on those versions this must be called before the adapter is attached.
            this.getListView().addFooterView(this.mFooterView);
        }
    }

    public void showFooter() {
        Log.v("torrentslib", "showFooter");
        if (this.mFooterView != null) {
            this.mFooterView.setVisibility(View.VISIBLE);
        } else {
            Log.w("torrentslib", "TorrentsActivity: Can't show the footer because mFooterView is null");
        }
    }

    public void hideFooter() {
        Log.v("torrentslib", "hideFooter");
        if (this.mFooterView != null) {
            this.mFooterView.setVisibility(View.GONE);
        } else {
            Log.w("torrentslib", "TorrentsActivity: Can't hide the footer because mFooterView is null");
        }
    }

    /**
     * Enables or disables the next-page button. It does nothing before setIncludeFooter has
     * created the button.
     */
    public void setLoadMoreActivated(boolean activate) {
        if (this.mNextPage != null) {
            this.mNextPage.setEnabled(activate);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        final Torrent torrent = (Torrent) this.mAdapter.getItem(position);
        // The order of this array must match the switch below: index 0 opens the page, 1
        // downloads, 2 copies, 3 shares, and 4 (Cancel) falls to default.
        final CharSequence[] items = {
                getString(R.string.context_open),
                getString(R.string.context_download),
                getString(R.string.context_copy),
                getString(R.string.context_share),
                getString(R.string.context_cancel)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(torrent.name);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // For example, choosing the third entry gives item 2, which copies the magnet link
                // to the clipboard and shows a short confirmation toast.
                switch (item) {
                    case 0:
                        openPage(torrent);
                        break;
                    case 1:
                        Utils.downloadTorrent(getActivity(), torrent);
                        break;
                    case 2:
                        // This is the text-only clipboard class from android.text, so setText
                        // stores plain text.
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(torrent.magnetLink);
                        Toast toast = Toast.makeText(getActivity(), R.string.context_copied, Toast.LENGTH_SHORT);
                        toast.show();
                        break;
                    case 3:
                        Utils.shareTorrent(getActivity(), torrent);
                        break;
                    // Cancel performs no action; a dialog built with setItems already closes when
                    // any entry is chosen.
                    default:
                        break;
                }
            }

        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onRefreshing(boolean refreshing, boolean isNewRequest) {
        SherlockFragmentActivity activity = null;
        // instanceof is also false when getActivity() is null, so a detached fragment skips the
        // action bar progress indicator.
        if (this.getActivity() instanceof SherlockFragmentActivity) {
            activity = (SherlockFragmentActivity) this.getActivity();
        }

        if (refreshing) {
            // Spinner
            if (isNewRequest) {
                showSpinner();
            } else if (activity != null) {
                activity.setSupportProgressBarIndeterminateVisibility(true);
            }
        } else {
            this.showList();
            if (activity != null) {
                activity.setSupportProgressBarIndeterminateVisibility(false);
            }
        }
    }

    @Override
    public void onError(TorrentResult.TorrentError errorCode) {
        showError();
    }
}
