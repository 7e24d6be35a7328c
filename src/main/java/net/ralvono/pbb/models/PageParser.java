/*
 * Serves as the template for site parsers: parse fetches a URL with Jsoup under a 30-second
 * timeout and hands the page to the subclass's parseDocument, while searchUrl builds that URL from
 * a query.
 */
package net.ralvono.pbb.models;

import android.content.Context;

import com.google.common.base.Preconditions;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public abstract class PageParser {
   protected Context context;
   private final int TIMEOUT = 30000;

   public PageParser(Context context) {
      this.context = context;
   }

   protected abstract TorrentResult parseDocument(Document doc);

   public abstract String searchUrl(TorrentQuery search);

   public TorrentResult parse(String query) {
      Preconditions.checkNotNull(query, "PageParser.parse: can't parse a null url");

      TorrentResult result;

      // Network failures become NETWORK_ERROR, and any other exception, including one thrown
      // inside parseDocument, becomes PARSE_ERROR, so callers get a result object instead of an
      // exception.
      try {
         Document doc = Jsoup.connect(query).timeout(TIMEOUT).get();
         result = parseDocument(doc);
      } catch (IOException e) {
         result = new TorrentResult(TorrentResult.TorrentError.NETWORK_ERROR);
      } catch (Exception e) {
         result = new TorrentResult(TorrentResult.TorrentError.PARSE_ERROR);
      }

      return result;
   }

}
