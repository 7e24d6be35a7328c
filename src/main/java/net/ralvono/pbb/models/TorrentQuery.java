/*
 * Describes one listing request, built either from search text with a page and sort order, or from
 * a ready-made relative URL that is not paginated. Both forms carry a title, which for text
 * searches is the text itself.
 */
package net.ralvono.pbb.models;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import net.ralvono.pbb.R;

/**
 * Represent a piratebay search
 */
public class TorrentQuery implements Serializable {
   private static final long serialVersionUID = 6589187406652643971L;

   public enum SortCriteria {
      /**
       * The id is the sort number placed in the search URL, and label is the string resource shown
       * to the user.
       */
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

   public String query;
   public String url;
   public int page = 0;
   public boolean paginated = true;
   public SortCriteria criteria = SortCriteria.SEEDERS;
   public String title;

   private TorrentQuery() {}

   public TorrentQuery(String query, int page, SortCriteria criteria) {
      Preconditions.checkNotNull(query, "query should not be null");
      this.query = query;
      this.title = query;
      this.page = page;
      // A null criteria keeps the SEEDERS default.
      if (criteria != null) {
         this.criteria = criteria;
      }
   }

   public static TorrentQuery fromURL(String url, String title) {
      Preconditions.checkNotNull(url, "url should not be null");
      TorrentQuery result = new TorrentQuery();
      // query stays null here and url stays null in the other constructor, which is how the URL
      // builder chooses between the two forms.
      result.url = url;
      result.title = title;
      result.paginated = false;
      return result;
   }

   public static TorrentQuery fromSearch(String query) {
      return new TorrentQuery(query, 0, SortCriteria.SEEDERS);
   }

}
