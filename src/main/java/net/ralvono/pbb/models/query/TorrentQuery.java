/*
 * A common base for the query kinds, holding the page and sort criteria that every subclass
 * shares. It declares the hooks a caller uses to get a request path and a title, and to decide
 * whether paging, sorting and category choice apply. T is the concrete query type that
 * withCriteria and withPage return.
 */
package net.ralvono.pbb.models.query;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.ralvono.pbb.R;

public abstract class TorrentQuery<T extends TorrentQuery> implements Serializable {

	public enum QueryType {
		SEARCH("search"),
		USER("user");
		
		public String name;
		
		private QueryType(String name){
			this.name = name;
		}
	}
	
	/**
	 * id is the number written into the request path by the subclasses' queryString, and label is
	 * the string resource used to show the option.
	 */
	public enum SortCriteria {
		TOP(0, R.string.sort_top),
		SEEDERS(7, R.string.sort_seeders),
		DATE(3, R.string.sort_uldate),
		SIZE(5, R.string.sort_size),
		NAME(1, R.string.sort_name);
		
		public int id;
		public int label;
		private SortCriteria(int id, int label){
			this.id = id;
			this.label = label;
		}
	}

	public final Integer page;
	public final SortCriteria criteria;

	public TorrentQuery(Integer page, SortCriteria criteria, Class<T> clazz) {
		this.page = page;
		this.criteria = criteria;
	}

	public abstract boolean categories();

	public abstract String getTitle(Context context);

	public abstract boolean paginated();

	public abstract String queryString();

	public abstract boolean sortable();

	/**
	 * Builds a fresh list on each call and leaves TOP out; TopQuery overrides this to include it.
	 */
	public List<SortCriteria> supportedCriteria() {
		List<SortCriteria> list = new ArrayList<SortCriteria>();

		list.add(SortCriteria.SEEDERS);
		list.add(SortCriteria.DATE);
		list.add(SortCriteria.NAME);
		list.add(SortCriteria.SIZE);

		return list;
	}

	public abstract T withCriteria(SortCriteria criteria);

	/**
	 * Implementations either return a new query with the given page or, where paging does not
	 * apply, return themselves.
	 */
	public abstract T withPage(Integer page);
}
