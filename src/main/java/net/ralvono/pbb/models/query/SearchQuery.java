/*
 * An immutable free-text search request holding the search text, a page, a sort criteria and a
 * category, which it turns into a relative search path. The with-methods build a new instance that
 * copies every field except the changed one, so callers derive variants instead of altering a
 * query that is already shared.
 */
package net.ralvono.pbb.models.query;

import android.content.Context;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.ralvono.pbb.models.PirateTops;
import net.ralvono.pbb.models.TorrentTops;

public class SearchQuery extends TorrentQuery implements Serializable {
	public final String query;
	public final TorrentTops category;

	public SearchQuery(String query) {
		this(query, 0);
	}

	public SearchQuery(String query, Integer page) {
		this(query, page, SortCriteria.SEEDERS);
	}

	public SearchQuery(String query, Integer page, SortCriteria criteria) {
		// The default category is the first entry of PirateTops.TOPS, so that list must not be
		// empty or get(0) throws.
		this(query, page, criteria, PirateTops.TOPS.get(0));
	}

	public SearchQuery(String query, Integer page, SortCriteria criteria, TorrentTops category) {
		super(page, criteria, SearchQuery.class);
		// Only category is checked here; a null query passes construction, but URLEncoder.encode
		// then throws when queryString runs.
		Preconditions.checkNotNull(category);
		
		this.query = query;
		this.category = category;
	}

	@Override
	public boolean categories() {
		return true;
	}

	@Override
	public String getTitle(Context context) {
		return query;
	}

	@Override
	public boolean paginated() {
		return true;
	}

	@Override
	public String queryString() {
		String cat = null;
		String result = null;
		try {
			// The "all" category is written as "0" and any other id goes in as is; for example,
			// query "big buck", page 2, SEEDERS (id 7) and category "all" give
			// /search/big+buck/2/7/0, since URLEncoder turns the space into "+".
			cat = "all".equals(category.getId()) ? "0" : category.getId();
			result = String.format("/search/%s/%d/%d/%s",
					URLEncoder.encode(query, "UTF-8"),
					page, criteria.id, cat);
		} catch (UnsupportedEncodingException e) {
		}
		// Stays null when UTF-8 encoding is reported unsupported, because the exception is caught
		// and dropped.
		return result;
	}

	@Override
	public boolean sortable() {
		return true;
	}

	@Override
	public String toString() {
		return "SearchQuery(" + query + ", " + category + ")";
	}

	public SearchQuery withCategory(TorrentTops category) {
		// The current page is carried over unchanged when only the category changes.
		return new SearchQuery(this.query, this.page, this.criteria, category);
	}

	public SearchQuery withCriteria(SortCriteria criteria) {
		return new SearchQuery(this.query, this.page, criteria, this.category);
	}

	public SearchQuery withPage(Integer page) {
		return new SearchQuery(this.query, page, this.criteria, this.category);
	}
}
