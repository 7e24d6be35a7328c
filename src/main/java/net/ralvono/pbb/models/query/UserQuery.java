/*
 * A paginated listing of one uploader's torrents, sorted by date unless another criteria is given.
 * withCriteria and withPage copy the user and the untouched field into a new instance.
 */
package net.ralvono.pbb.models.query;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserQuery extends TorrentQuery {
    public final String user;

    public UserQuery(String user) {
        this(user, 0);
    }

    public UserQuery(String user, Integer page) {
        this(user, page, SortCriteria.DATE);
    }

    public UserQuery(String user, Integer page, SortCriteria criteria) {
        super(page, criteria, UserQuery.class);
        this.user = user;
    }

    @Override
    public boolean categories() {
        return false;
    }

    public String getTitle(Context context) {
        return user;
    }

    @Override
    public boolean paginated() {
        return true;
    }

    public String queryString() {
	    String result = null;
	    try {
		    // For user "a b", page 1 and DATE (id 3), this gives /user/a+b/1/3/0, and the last
		    // segment is always 0; the result is null only if UTF-8 encoding is reported
		    // unsupported.
		    result = String.format("/user/%s/%d/%d/0",
				    URLEncoder.encode(user, "UTF-8"),
				    page, criteria.id);
	    } catch (UnsupportedEncodingException e) {
	    }
	    return result;
    }

    @Override
    public boolean sortable() {
        return true;
    }

    public UserQuery withCriteria(SortCriteria criteria) {
        return new UserQuery(this.user, this.page, criteria);
    }

    public UserQuery withPage(Integer page) {
        return new UserQuery(this.user, page, this.criteria);
    }
}
