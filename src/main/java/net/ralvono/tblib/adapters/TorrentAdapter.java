/*
 * Shows in a list the torrents found for one query, loaded on a background thread. The
 * constructor, refresh and fetchNewPage each start a FetchPage task on the parser's URL for the
 * current query. The task's onPostExecute runs on the main thread and either appends the rows and
 * calls onTorrentsAdded, or passes the error to the listener. refresh clears the rows and resets
 * page to 0, while fetchNewPage increments page and appends. The constructor's fetch sends no
 * start notification, so a listener only hears that load end.
 */
package net.ralvono.tblib.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import net.ralvono.tblib.R;
import net.ralvono.tblib.models.PageParser;
import net.ralvono.tblib.models.Torrent;
import net.ralvono.tblib.models.TorrentQuery;
import net.ralvono.tblib.models.TorrentResult;

public class TorrentAdapter extends BaseAdapter {

    /**
     * Replaced, not cleared, by emptyTorrents, so hold no reference to it across a refresh.
     */
    private List<Torrent>   torrents = new ArrayList<Torrent>();
    private Context         context;
    private PageParser      parser;
    private TorrentQuery    query;

    /**
     * Null until onRefreshing is called, and every notification is dropped while it is null.
     */
    private OnRefreshListener refreshListener;
    public interface OnRefreshListener {
        /**
         * refreshing is true when a load starts and false when it ends, on success or error;
         * newQuery is true only when the start comes from refresh.
         */
        public void    onRefreshing(boolean refreshing, boolean newQuery);
        public void    onError(TorrentResult.TorrentError error);
    }

    public TorrentAdapter(Context c, TorrentQuery query, PageParser parser) {
        context = c;

        Preconditions.checkNotNull(query, "SearchAdapter constructor: query can't be null");
        Preconditions.checkNotNull(parser, "SearchAdapter constructor: parser can't be null");
        this.query = query;
        this.parser = parser;

        Log.v("torrentslib", "Fetch: " + this.getUrl());
        // Fetches whatever page the query already holds, since page is only reset by refresh.
        task = new FetchPage().execute(this.getUrl());
    }

    /**
     * Built from the live query, so changes to page or criteria apply to the next fetch.
     */
    public String getUrl() {
        return parser.searchUrl(query);
    }

    public void    onRefreshing(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void	refreshing(boolean status, boolean fresh) {
        Log.v("torrentslib", "refresh set to " + status);
        if (refreshListener != null)
            refreshListener.onRefreshing(status, fresh);

    }

    /**
     * Holds the task started by the constructor, refresh or fetchNewPage, so stopTasks can cancel
     * the one in flight.
     */
    private AsyncTask<String, Void, TorrentResult> task;
    public void stopTasks() {
        // Cancelled tasks do not run onPostExecute, so their rows are never appended; a task still
        // PENDING is left alone.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }

    public boolean supportsPaging() {
        // False for queries built by TorrentQuery.fromURL.
        return query.paginated;
    }

    public void refresh() {
        // Stopping the old task before emptying keeps its late results from landing in the fresh
        // list.
        this.stopTasks();
        emptyTorrents();
        //Notify listener that a refresh started
        this.refreshing(true, true);

        if (query != null)
            query.page = 0;

        // Throws NullPointerException if the parser returns no URL, before any task starts.
        Preconditions.checkNotNull(getUrl(), "refresh: url should not be null");
        task = new FetchPage().execute(this.getUrl());
    }

    /**
     * Starts no fetch; the new order shows only after refresh or fetchNewPage.
     */
    public void setCriteria(TorrentQuery.SortCriteria criteria) {
        if (query != null)
            query.criteria = criteria;
    }

    /**
     * Moves to the next page and appends its results, so page 2 comes after the rows of pages 0
     * and 1 already shown. Does nothing while a page is still loading.
     */
    public void fetchNewPage() {
        // Example: page 0 has loaded, so a call fetches the page 1 URL and adds its rows below.
        if (query != null && parser != null && task.getStatus() == AsyncTask.Status.FINISHED) {
            this.stopTasks();
            query.page++;
            //Notify listener that a refresh started
            this.refreshing(true, false);

            task = (new FetchPage()).execute(getUrl());
        }
    }

    public Context getContext() {
        return context;
    }

    public int getCount() {
        return torrents.size();
    }

    public Object getItem(int pos) {
        return torrents.get(pos);
    }

    /**
     * The row position doubles as the id, so ids shift when the list is rebuilt.
     */
    public long getItemId(int pos) {
        return pos;
    }

    protected void addTorrents(List<Torrent> t) {
        torrents.addAll(t);
        this.notifyDataSetChanged();
    }
    protected void emptyTorrents() {
        torrents = new ArrayList<Torrent>();
        this.notifyDataSetChanged();
    }

    // Fill a torrent row with name, size, seeders and leechers
    public View getView(int position, View convertView, ViewGroup parent) {
        Torrent entry = torrents.get(position);

        // Inflates only when the list has no recycled row to reuse.
        if (convertView == null) {

            LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(net.ralvono.tblib.R.layout.torrent_item, null);
        }

        TextView name = (TextView)convertView.findViewById(net.ralvono.tblib.R.id.torrent_title);
        name.setText(entry.cleanName());

        TextView metrics = (TextView)convertView.findViewById(net.ralvono.tblib.R.id.torrent_size);
        // Size, seeders and leechers are set only when present and non-empty.
        if (entry.size != null && entry.size.length() > 0)
            metrics.setText(entry.size);

        TextView seeders = (TextView)convertView.findViewById(net.ralvono.tblib.R.id.torrent_seeders);
        if (entry.seeders != null && entry.seeders.length() > 0)
            seeders.setText("S:"+entry.seeders);

        TextView leechers = (TextView)convertView.findViewById(net.ralvono.tblib.R.id.torrent_leechers);
        if (entry.leechers != null && entry.leechers.length() > 0)
            leechers.setText("L:"+entry.leechers);

        return convertView;
    }

    /**
     * Hook for subclasses, called after new rows are added and before the end-of-load
     * notification.
     */
    protected void onTorrentsAdded() {}

    public class FetchPage extends AsyncTask<String, Void, TorrentResult> {
        @Override
        protected TorrentResult doInBackground(String... url) {
            // Runs off the main thread; parse turns fetch and parse failures into an error result
            // instead of throwing.
            return parser.parse(url[0]);
        }
        @Override
        protected void onPostExecute(TorrentResult result) {
            // On error no rows are added, and the listener first hears the load end, then gets the
            // error.
            if (result.getError() != null) {
                Log.v("piratebay", "context " + getContext());
                Log.v("piratebay", "error " + result.getError().message);
                //Reset refresh status
                refreshing(false, false);

                if (refreshListener != null)
                    refreshListener.onError(result.getError());
            }
            else {
                addTorrents(result.torrents);
                onTorrentsAdded();

                //Reset refresh status
                refreshing(false, false);
            }

        }
    }
}
