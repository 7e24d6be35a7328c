/*
 * Describes what to fetch: a search term with page and sort order, or a fixed URL that cannot be
 * paged. The adapter changes page and criteria in place between fetches.
 */
package net.ralvono.tblib.models;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import net.ralvono.tblib.R;

public class TorrentQuery implements Serializable {

    private static final long serialVersionUID = 6589187406652643971L;

    public int        page = 0;
    public boolean    paginated = true;
    public SortCriteria criteria = SortCriteria.SEEDERS;

    public String     query;
    public String     title;
    public String     url;

    /**
     * Leaves query null, so only fromURL uses it.
     */
    private TorrentQuery() {}
    public TorrentQuery(String query, int page, SortCriteria criteria) {
        Preconditions.checkNotNull(query, "query should not be null");

        this.query = query;
        this.title = query;
        this.page  = page;
        // A null criteria keeps the SEEDERS default.
        if (criteria != null)
            this.criteria = criteria;
    }

    public static TorrentQuery fromURL(String url, String title) {
        Preconditions.checkNotNull(url, "url should not be null");

        TorrentQuery q = new TorrentQuery();
        q.url         = url;
        q.title       = title;
        // Turns off paging, so the adapter reports no paging support.
        q.paginated   = false;

        return q;
    }
    public static TorrentQuery fromSearch(String query) {
        return new TorrentQuery(query, 0, SortCriteria.SEEDERS);
    }

    /**
     * Each order carries a number in id and a string resource for its display name in label.
     */
    public static enum SortCriteria {
        SEEDERS(7, R.string.sort_seeders),
        DATE(3, R.string.sort_uldate),
        SIZE(5, R.string.sort_size),
        NAME(1, R.string.sort_name);

        public int id;
        public int label;

        SortCriteria(int id, int label) {
            this.id = id;
            this.label = label;
        }
    }

}
