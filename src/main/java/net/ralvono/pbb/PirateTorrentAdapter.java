package net.ralvono.pbb;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.google.common.base.Preconditions;
import com.koushikdutta.async.future.Future;

import java.util.ArrayList;
import java.util.List;

import net.ralvono.pbb.models.Torrent;
import net.ralvono.pbb.models.TorrentResult;
import net.ralvono.pbb.models.query.TorrentQuery;
import net.ralvono.pbb.parse.PirateAPI;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Adapter over paged torrent results. Each page is fetched through PirateAPI and appended to the
 * list.
 */
@EBean
public class PirateTorrentAdapter extends BaseAdapter implements PirateAPI.TorrentResponseHandler {

    private TorrentQuery query;
    private TorrentResult lastResult;
    private Future<String> task;

    public interface OnRefreshListener {
        void onRefreshing(boolean refreshing, boolean initial);
        void onError(TorrentResult.TorrentError error);
    }

    @App PirateApplication app;
    @RootContext Context context;
    private List<Torrent> torrents = new ArrayList<Torrent>();
    private OnRefreshListener refreshListener;

    protected void addTorrents(List<Torrent> temp) {
        torrents.addAll(temp);
        notifyDataSetChanged();
    }

    protected void emptyTorrents() {
        torrents = new ArrayList<Torrent>();
        notifyDataSetChanged();
    }

    /**
     * Does nothing until setQuery has been called, or while a page is still loading, so each page
     * is shown once and in order.
     */
    public void fetchNewPage() {
        if (query != null && (task == null || task.isDone())) {
            stopTasks();
            query = query.withPage(query.page + 1);
            refreshing(true, false);
            task = PirateAPI.getTorrents(context, getUrl(), PirateTorrentAdapter.this);
        }
    }

    @Override
    public int getCount() {
        return torrents.size();
    }

    @Override
    public Object getItem(int i) {
        return torrents.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public TorrentResult getLastResult() {
        return lastResult;
    }

    public String getUrl() {
        // Throws if query is null; refresh and fetchNewPage do nothing until a query is set.
        return app.getBaseUrl() + query.queryString();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Torrent item = (Torrent) getItem(i);
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled view may come from any row, so the creds icon is cleared for rows with
            // no VIP, trusted or helper mark.
            v = inflater.inflate(R.layout.tpb_torrent_item, null);
        }
        final AQuery query = new AQuery(v);
        query.id(R.id.torrent_title).text(item.cleanName());
        query.id(R.id.torrent_size).text(item.size);
        query.id(R.id.torrent_uploader).text(item.uploader);
        query.id(R.id.torrent_seeders).text("S:" + item.seeders);
        query.id(R.id.torrent_leechers).text("L:" + item.leechers);
        AQuery icon = query.id(R.id.creds_icon);
        if (item.creds == Torrent.Creds.VIP) {
            icon.image(R.drawable.vip);
        } else if (item.creds == Torrent.Creds.TRUSTED) {
            icon.image(R.drawable.trusted);
        } else if (item.creds == Torrent.Creds.HELPER) {
            icon.image(R.drawable.helper);
        } else {
            icon.image(0);
        }
        return v;
    }

    public void onRefreshing(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void onTorrentResult(TorrentResult result) {
        lastResult = result;
        if (result.getError() != null) {
            // Notify refresh listeners that we encountered an error
            refreshing(false, false);
            if (refreshListener != null) {
                refreshListener.onError(result.getError());
            }
        } else {
            // Appends rather than replaces, so page results build up until refresh or setQuery
            // clears them.
            addTorrents(result.torrents);
            refreshing(false, false);
        }
        notifyDataSetChanged();
    }

    public void refresh() {
        // With no query there is nothing to reload.
        if (query == null) {
            return;
        }
        stopTasks();
        emptyTorrents();
        refreshing(true, true);
        // Pages count from zero, and fetchNewPage adds one each time.
        query = query.withPage(0);

        Preconditions.checkNotNull(getUrl(), "refresh: url should not be null");
        Log.v("piratebay", "From adapter, load " + getUrl());
        task = PirateAPI.getTorrents(context, getUrl(), PirateTorrentAdapter.this);
    }

    public void refreshing(boolean loading, boolean initial) {
        // Fired when new results are loaded, used for showing spinners etc
        Log.v("piratebay", "Refresh " + loading + " " + initial + " with " + refreshListener);
        if (refreshListener != null) {
            refreshListener.onRefreshing(loading, initial);
        }
    }

    public void setQuery(TorrentQuery newQuery, TorrentResult result) {
        Log.v("piratebay", "Query is now: " + newQuery.queryString());
        query = newQuery;

        // Empty the list
        emptyTorrents();
        if (result != null) {
            // Just forward results and clean up
            onTorrentResult(result);
        } else {
            // Otherwise, load new results
            task = PirateAPI.getTorrents(context, getUrl(), this);
        }
    }

    /**
     * Cancels the request in flight, so its result never reaches this adapter.
     */
    public void stopTasks() {
        if (task != null) {
            task.cancel();
        }
    }
}
