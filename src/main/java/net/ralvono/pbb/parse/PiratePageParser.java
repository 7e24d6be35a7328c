/*
 * Turns a search-results page from the configured site into Torrent objects. searchUrl either
 * builds a search URL from text, page and sort id, or prefixes a stored relative URL with the base
 * URL read from settings. parseDocument then finds every element with class detName and reads the
 * row around each one through getFromTD.
 */
package net.ralvono.pbb.parse;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ralvono.pbb.models.PageParser;
import net.ralvono.pbb.models.Torrent;
import net.ralvono.pbb.models.TorrentQuery;
import net.ralvono.pbb.models.TorrentResult;
import net.ralvono.pbb.preferences.PBBSettings;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PiratePageParser extends PageParser {
   /**
    * Captures the text between "Size " and the next comma, e.g. "Size 1.2 GiB, ULed by x" gives
    * "1.2 GiB".
    */
   static private Pattern sizePattern = Pattern.compile("Size\\s([^,]+),");

   public PiratePageParser(Context context) {
      super(context);
   }

   /**
    * Expects a cell holding a detName element whose first child is the title link; any field not
    * found stays an empty string, and creds stays NONE.
    */
   private Torrent getFromTD(Element td) {

      Element link = td.getElementsByClass("detName").first().child(0);

      String name = link.text();
      String href = link.attr("href");
      String magnet = "";
      String seeders = "";
      String leechers = "";
      String size = "";
      Torrent.Creds creds = Torrent.Creds.NONE;

      // Relative links are made absolute by prefixing the base URL from settings.
      if (!href.startsWith("http")) href = baseUrl() + href;

      for (Element child : td.children()) {
         if ("a".equals(child.tagName()) && child.attr("href").startsWith("magnet:")) {
            magnet = child.attr("href");
         }
      }

      // The first matching badge wins, checked in the order VIP, Trusted, Helper.
      if (td.getElementsByAttributeValue("alt", "VIP").size() > 0) {
         creds = Torrent.Creds.VIP;
      } else if (td.getElementsByAttributeValue("alt", "Trusted").size() > 0) {
         creds = Torrent.Creds.TRUSTED;
      } else if (td.getElementsByAttributeValue("alt", "Helper").size() > 0) {
         creds = Torrent.Creds.HELPER;
      }

      Element tr = td.parent();
      // Seeders and leechers are the third and fourth cells of the row, read only when the row has
      // more than three cells.
      if (tr.children().size() > 3) {
         seeders = tr.child(2).text();
         leechers = tr.child(3).text();
      }

      Matcher m = sizePattern.matcher(tr.getElementsByClass("detDesc").text());
      if (m.find()) {
         size = m.group(1);
      }

      return new Torrent(name, href, magnet, seeders, leechers, size, "", creds);
   }

   private String baseUrl() {
      PBBSettings settings = new PBBSettings(context);
      return settings.baseUrl();
   }

   @Override
   public String searchUrl(TorrentQuery search) {
      String url = "";

      if (search.url != null) {
         url = baseUrl() + search.url;
      } else {
         try {
            // With query "a b", page 2 and SEEDERS this gives the base URL followed by
            // "/search/a+b/2/7/0", since URLEncoder encodes a space as a plus sign.
            url = String.format(baseUrl() + "/search/%s/%d/%d/0", URLEncoder.encode(search.query, "UTF-8"), search.page, search.criteria.id);
         } catch (UnsupportedEncodingException e) {
            // We don't really care, UTF-8 is supported.
         }
      }

      return url;
   }

   @Override
   protected TorrentResult parseDocument(Document doc) {
      List<Torrent> torrents = new ArrayList<Torrent>();

      Elements tds = doc.getElementsByClass("detName");
      for (Element td : tds) {
         // The detName element sits inside the cell, so its parent is what gets passed.
         torrents.add(getFromTD(td.parent()));
      }

      return new TorrentResult(torrents);
   }

}
