/*
 * Shows the torrents returned for one TorrentQuery in a list backed by PirateTorrentAdapter. It
 * adds a category spinner, a sort spinner and, for paginated queries, a footer button that fetches
 * the next page. Choosing a spinner entry builds a new query with withCategory or withCriteria and
 * hands it to setQuery, which reloads the list. The adapter reports progress and failures through
 * onRefreshing and onError, and these switch between three views of which one is visible at a
 * time: the loading spinner, the list and the error text. The host activity is cast to
 * PirateActivity, so it must implement that interface.
 */
package net.ralvono.pbb.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.ralvono.pbb.PirateApplication;
import net.ralvono.pbb.PirateCommon;
import net.ralvono.pbb.PirateCommon_;
import net.ralvono.pbb.PirateTorrentAdapter;
import net.ralvono.pbb.R;
import net.ralvono.pbb.Statistics;
import net.ralvono.pbb.Utils;
import net.ralvono.pbb.models.PirateTops;
import net.ralvono.pbb.models.Torrent;
import net.ralvono.pbb.models.TorrentResult;
import net.ralvono.pbb.models.TorrentTops;
import net.ralvono.pbb.models.query.SearchQuery;
import net.ralvono.pbb.models.query.TorrentQuery;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.FromHtml;
import org.androidannotations.annotations.ViewById;

@EFragment
public class PirateTorrentsFragment extends ListFragment implements PirateTorrentAdapter.OnRefreshListener, AdapterView.OnItemLongClickListener
{
    @Bean
    PirateTorrentAdapter mAdapter;

    @Bean
    PirateCommon common;

    @App
    PirateApplication app;

    /**
     * Fragment arguments: the query to run and, optionally, a result already fetched for it. query
     * is replaced each time a spinner changes it.
     */
    @FragmentArg
    TorrentQuery query;

    @FragmentArg
    TorrentResult result;

    /**
     * Both stay null until setIncludeFooter runs, which happens only for paginated queries.
     */
    protected Button mNextPage;
    protected View mFooterView;

    @ViewById
    View spinnersBar;

    @ViewById
    View listSpinner;

    /**
     * Shown in place of the list after an error; its text is the error_message string parsed as
     * HTML.
     */
    @FromHtml(R.string.error_message)
    @ViewById
    TextView listError;

    /**
     * Kept as fields so the spinner listeners can map a selected position back to its item; their
     * indexes match the spinner adapters.
     */
    private List<TorrentTops> tops;
    private List<TorrentQuery.SortCriteria> criteria;

    public TorrentResult lastResult()
    {
        // Stays null when there is no adapter.
        TorrentResult res = null;
        if (mAdapter != null) {
            res = mAdapter.getLastResult();
        } else {
            Log.v("piratebay", "lastResult => mAdapter is null!!");
        }
        return res;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // In two-pane layouts, single-choice mode keeps the opened torrent checked in the list.
        if (((PirateActivity)getActivity()).twoPanes())
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        getListView().setOnItemLongClickListener(this);

        if (query != null) {
            if (query.paginated()) {
                // The footer is added before setQuery attaches the adapter; on older Android
                // versions a footer could only be added before the adapter was set.
                setIncludeFooter();
            }
            // The bar shows when either spinner applies; the category spinner inside it is hidden
            // for queries without categories.
            spinnersBar.setVisibility((query.categories() || query.sortable()) ? View.VISIBLE : View.GONE);
            Spinner spinner = (Spinner)getView().findViewById(R.id.search_category_spinner);
            if (spinner != null) spinner.setVisibility(query.categories() ? View.VISIBLE : View.GONE);
            // Passing the argument result lets setQuery skip the loading spinner when the torrents
            // are already known.
            setQuery(query, result);
        }

        initSpinners();
    }

    private void clearSearchViewFocus() {
        if (getActivity() instanceof PirateActivity)
            ((PirateActivity)getActivity()).clearSearchViewFocus();
    }

    private void initSpinners() {
        Log.v("piratebay", "init spinners");
        // Copied so that the insertion below does not change the list returned by
        // app.activeTops().
        tops = new ArrayList<TorrentTops>(app.activeTops());

        // Makes sure an entry with id "all" is present: if no active top has that id, the first
        // entry of PirateTops.TOPS is put at index 0.
        if (!Utils.exists(tops, new Function<TorrentTops, Boolean>() {
            @Override
            public Boolean apply(@Nullable TorrentTops top) {
                return top.getId().equals("all");
            }
        })) {
            tops.add(0, PirateTops.TOPS.get(0));
        }

        Spinner cspinner = (Spinner)getView().findViewById(R.id.search_category_spinner);
        if (cspinner != null) {
            // The names are read once: toArray copies the lazy Lists.transform view into a fixed
            // array of labels.
            ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(getActivity(), 
                                                             android.R.layout.simple_spinner_item, 
                                                             Lists.transform(tops,
                                                                 new Function<TorrentTops, String>() {
                                                                 @Override
                                                                 public String apply(@Nullable TorrentTops input) {
                                                                     return getActivity().getString(input.getName());
                                                                 }
                                                             }).toArray());
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cspinner.setAdapter(adapter);
            // The spinner starts on the query's category and fires onItemSelected once when its
            // adapter is attached. The equality check stops that first call from reloading the
            // current query, and from re-running it after every change.
            if (query instanceof SearchQuery)
                cspinner.setSelection(Math.max(0, tops.indexOf(((SearchQuery)query).category)));
            cspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // Positions match tops because the spinner's labels were built from that same
                    // list, in the same order.
                    TorrentTops top = tops.get(position);
                    Log.v("piratebay", top + " selected");
                    // Queries that are not searches ignore a category change.
                    if (query instanceof SearchQuery) {
                        SearchQuery searchQuery = (SearchQuery)query;
                        if (!top.equals(searchQuery.category)) {
                            // The field is reassigned, so the next selection is compared with the
                            // new category.
                            query = searchQuery.withCategory(top);
                            Log.v("piratebay", "now query is " + query);
                            setQuery(query, null);
                            clearSearchViewFocus();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {

                }

            });
        }

        // Unlike the category spinner, this block runs for every query type; the choices come from
        // the query itself.
        criteria = query.supportedCriteria();
        Spinner sspinner = (Spinner)getView().findViewById(R.id.search_sort_spinner);
        if (sspinner != null) {
            ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(getActivity(), 
                                                             android.R.layout.simple_spinner_item, 
                                                             Lists.transform(criteria,
                                                                 new Function<TorrentQuery.SortCriteria, CharSequence>() {
                                                                 @Override
                                                                 public CharSequence apply(@Nullable TorrentQuery.SortCriteria input) {
                                                                     // getText keeps any styling in the label string.
                                                                     return getText(input.label);
                                                                 }
                                                             }).toArray());

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sspinner.setAdapter(adapter);
            // indexOf gives -1 when the query's criteria is not among the supported ones, and
            // Math.max turns that into 0, the first entry.
            sspinner.setSelection(Math.max(0, criteria.indexOf(query.criteria)));
            sspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    TorrentQuery.SortCriteria criterium = criteria.get(position);
                    // Same guard as the category spinner, which starts on the query's criteria: it
                    // skips the first selection the spinner reports and any selection of the current
                    // criteria.
                    if (!criterium.equals(query.criteria)) {
                        query = query.withCriteria(criterium);
                        setQuery(query, null);
                        clearSearchViewFocus();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {

                }

            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ListFragment looks in this layout for a ListView with id android.R.id.list; getListView
        // depends on it.
        return inflater.inflate(R.layout.torrent_list, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        Torrent torrent = (Torrent) l.getItemAtPosition(position);
        openPage(torrent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        Torrent torrent = (Torrent) parent.getItemAtPosition(position);
        showContextMenu(torrent);
        // Returning true consumes the long press, so it does not also count as a click.
        return true;
    }

    public void setLoadMoreActivated(boolean activate)
    {
        // Does nothing for queries without a footer.
        if (mNextPage != null) {
            mNextPage.setEnabled(activate);
        }
    }

    @Override
    public void onError(TorrentResult.TorrentError error) {
        showError();
    }

    @Override
    public void onRefreshing(boolean refreshing, boolean initialFetch)
    {
        Activity activity = getActivity();
        // The first fetch replaces the list with the full loading spinner; any later fetch only
        // shows the activity's title-bar progress indicator.
        if (refreshing) {
            if (initialFetch) {
                showSpinner();
            } else {
                if (activity != null) {
                    activity.setProgressBarIndeterminateVisibility(true);
                }
            }

            // In two-pane layouts, a first fetch also puts the details pane into its refreshing
            // state when that pane holds a TorrentDetailsFragment.
            if (activity != null) {
                PirateActivity pirateActivity = (PirateActivity)getActivity();
                if (initialFetch && pirateActivity.twoPanes()) {
                    Fragment f = activity.getFragmentManager().findFragmentById(R.id.details_fragment);
                    if (f != null && f instanceof TorrentDetailsFragment) {
                        TorrentDetailsFragment details = (TorrentDetailsFragment)f;
                        details.refreshing(true);
                    }
                }
            }
        } else {
            // When loading ends, the list is shown; showList does nothing if the list is already
            // visible.
            if (activity != null) {
                activity.setProgressBarIndeterminateVisibility(false);
            }
            showList();
        }
    }

    public void setIncludeFooter() {
        // The footer is inflated and added at most once per fragment.
        if (mFooterView == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mFooterView = inflater.inflate(R.layout.footer, null, false);
            mNextPage = (Button) mFooterView.findViewById(R.id.next_button);
            mNextPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button only starts the page fetch; setLoadMoreActivated enables or
                    // disables it.
                    mAdapter.fetchNewPage();
                }
            });
            getListView().addFooterView(mFooterView);
        }
    }

    /**
     * Stops the adapter's running tasks first, so late results from the old query cannot reach the
     * new one. mAdapter is then used without a null check. The spinners build on the new query.
     */
    public void setQuery(TorrentQuery query, TorrentResult result) {
        this.query = query;
        if (mAdapter != null) {
            mAdapter.stopTasks();
        }

        // With a known result there is nothing to load, so the current view is left as it is.
        if (result == null) {
            showSpinner();
        }

        mAdapter.setQuery(query, result);
        mAdapter.onRefreshing(this);
        // The action bar title follows the current query.
        getActivity().getActionBar().setTitle(query.getTitle(getActivity()));

        // Attached last, once the adapter holds the new query.
        setListAdapter(mAdapter);
    }

    public void refresh() {
        // Scrolls to the first row before reloading, so the refreshed list starts at the top.
        getListView().setSelectionFromTop(0, 0);
        mAdapter.refresh();
    }

    /**
     * Opening is left to the host activity; this fragment only supplies the torrent.
     */
    public void openPage(Torrent item) {
        PirateActivity activity = (PirateActivity)getActivity();
        activity.openTorrent(item);
    }

    @Override
    public void onDestroyView() {
        // Stopped before the view goes away, so no running task reports into views that no longer
        // exist.
        if (mAdapter != null) {
            mAdapter.stopTasks();
        }
        super.onDestroyView();
    }

    public void showContextMenu(final Torrent torrent)
    {
        // The order of the items fixes the indexes handled below: 0 open, 1 download, 2 copy, 3
        // share, 4 cancel. Cancel has no case, so tapping it only closes the dialog.
        final CharSequence[] items = {
            getString(R.string.context_open),
            getString(R.string.context_download),
            getString(R.string.context_copy),
            getString(R.string.context_share),
            getString(R.string.context_cancel)
        };
        AlertDialog.Builder builder = new  AlertDialog.Builder(getActivity());
        builder.setTitle(torrent.name);
        // Fetched for the current activity rather than taken from the injected common field; the
        // download and share entries use it.
        final PirateCommon common = PirateCommon_.getInstance_(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                switch (index) {
                    case 0:
                        openPage(torrent);
                        break;
                    case 1:
                        // Download, copy and share are each logged with CONTEXT as their source
                        // before they run.
                        Statistics.logAction("download", Statistics.ActionSource.CONTEXT);
                        common.downloadTorrent(torrent);
                        break;
                    case 2:
                        Statistics.logAction("copy", Statistics.ActionSource.CONTEXT);
                        ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clipboard gets the torrent's magnet link, not its name.
                        clipboard.setText(torrent.magnetLink);
                        Toast.makeText(getActivity(), R.string.context_copied, Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Statistics.logAction("share", Statistics.ActionSource.CONTEXT);
                        common.shareTorrent(torrent);
                        break;
                }
            }
        });
        builder.create().show();
    }

    public void showError() {
        Log.v("piratebay", "Torrents Frag showError");
        Activity activity = getActivity();
        // Does nothing when the fragment is detached or the error is already shown. Views that are
        // visible fade out and the error fades in, then the error is left as the only visible view
        // of the three.
        if (activity != null && listError.getVisibility() != View.VISIBLE) {
            if (getListView().getVisibility() == View.VISIBLE)
                getListView().startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
            if (listSpinner.getVisibility() == View.VISIBLE)
                listSpinner.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
            listError.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
            getListView().setVisibility(View.GONE);
            listError.setVisibility(View.VISIBLE);
            listSpinner.setVisibility(View.GONE);
        }
    }

    public void showList()
    {
        Activity activity = getActivity();
        // Same pattern as showError, with the list left as the visible view.
        if (activity != null && getListView().getVisibility() != View.VISIBLE) {
            if (listError.getVisibility() == View.VISIBLE && activity != null)
                listError.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
            if (listSpinner.getVisibility() == View.VISIBLE && activity != null)
                listSpinner.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
            if (activity != null)
                getListView().startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
            getListView().setVisibility(View.VISIBLE);
            listError.setVisibility(View.GONE);
            listSpinner.setVisibility(View.GONE);
        }
    }

    public void showSpinner()
    {
        Activity activity = getActivity();
        // Same pattern again, with the loading spinner left visible; setQuery and a first fetch
        // show it.
        if (activity != null && listSpinner.getVisibility() != View.VISIBLE) {
            if (getListView().getVisibility() == View.VISIBLE && activity != null)
                getListView().startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
            if (listError.getVisibility() == View.VISIBLE && activity != null)
                listError.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
            if (activity != null)
                listSpinner.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
            getListView().setVisibility(View.GONE);
            listError.setVisibility(View.GONE);
            listSpinner.setVisibility(View.VISIBLE);
        }
    }
}
