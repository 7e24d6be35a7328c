/*
 * A request for one fixed top or browse listing that never pages: page is always 0 and withPage
 * hands back the same object. The sort criteria picks the path, where TOP uses the top listing and
 * any other criteria uses the browse listing with that criteria's id.
 */
package net.ralvono.pbb.models.query;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.ralvono.pbb.models.TorrentTops;

public class TopQuery extends TorrentQuery implements Serializable {
	public final TorrentTops top;

	public TopQuery(TorrentTops top) {
		// Without an explicit criteria, the listing is shown in its TOP ordering.
		this(top, SortCriteria.TOP);
	}

	public TopQuery(TorrentTops top, SortCriteria criteria) {
		super(0, criteria, TopQuery.class);
		this.top = top;
	}

	@Override
	public boolean categories() {
		return false;
	}

	@Override
	public String getTitle(Context context) {
		String cat = context.getString(top.getName());
		return top.is48h() ? cat + " (48h)" : cat;
	}

	@Override
	public boolean paginated() {
		return false;
	}

	@Override
	public String queryString() {
		// For a top with id X, TOP gives /top/X and SIZE (id 5) gives /browse/X/0/5/0.
		return criteria == SortCriteria.TOP ? "/top/" + top.getId() : "/browse/" + top.getId() + "/0/" + criteria.id + "/0";
	}

	@Override
	public boolean sortable() {
		Log.v("piratebay", "id = " + top.getId());
		// Only the combined listings with id "all" or "48hall" report themselves as not sortable.
		return !"all".equals(top.getId()) && !"48hall".equals(top.getId());
	}

	@Override
	public List<SortCriteria> supportedCriteria() {
		// Puts TOP ahead of the four criteria the base class offers, in a new list on each call.
		List<SortCriteria> list = new ArrayList<SortCriteria>();
		list.add(SortCriteria.TOP);
		list.add(SortCriteria.SEEDERS);
		list.add(SortCriteria.DATE);
		list.add(SortCriteria.NAME);
		list.add(SortCriteria.SIZE);

		return list;
	}

	@Override
	public TopQuery withCriteria(SortCriteria criteria) {
		return new TopQuery(this.top, criteria);
	}

	@Override
	public TopQuery withPage(Integer page) {
		// Pagination not allowed
		return this;
	}
}
