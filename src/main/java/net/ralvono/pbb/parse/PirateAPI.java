/*
 * Fetches pages over HTTP with Ion, or with jsoup directly on the blocking path, and scrapes them
 * with jsoup into torrent models. Listing pages go through parseDocument, which hands the parent
 * of each detName element to getFromTD. Detail pages are wrapped whole in TorrentDetails, and file
 * lists are read row by row from table rows. Async results reach callers through the two handler
 * interfaces or a returned Future, and a failed request becomes an error result, not a thrown
 * exception.
 */
package net.ralvono.pbb.parse;

import android.content.Context;
import android.util.Log;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.future.TransformFuture;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ralvono.pbb.models.Torrent;
import net.ralvono.pbb.models.TorrentDetails;
import net.ralvono.pbb.models.TorrentDetailsError;
import net.ralvono.pbb.models.TorrentDetailsResult;
import net.ralvono.pbb.models.TorrentFile;
import net.ralvono.pbb.models.TorrentResult;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PirateAPI {
	public interface TorrentDetailsResponseHandler {
		void onDetailsResult(TorrentDetailsResult result);
	}

	public interface TorrentResponseHandler {
		void onTorrentResult(TorrentResult result);
	}

	/**
	 * Captures the text after "Size" and one whitespace, up to the next comma; for example,
	 * "Uploaded x, Size 1.2 GiB, ULed by y" yields "1.2 GiB".
	 */
	private static Pattern sizePattern = Pattern.compile("Size\\s([^,]+),");

	/**
	 * Percent-escapes only spaces and square brackets and passes every other character through
	 * unchanged.
	 */
	private static String encode(String url) {
		return url.replaceAll(" ", "%20").replaceAll("\\[", "%5B").replaceAll("\\]", "%5D");
	}

	/**
	 * Calls the handler with a TorrentDetails on success, with a NETWORK_ERROR for a failed
	 * request or missing body, and with a PARSE_ERROR if parsing gives null; a cancelled request
	 * also arrives as a non-null exception, so it is reported as NETWORK_ERROR here.
	 */
	public static void getDetails(final Context context, final String url, final TorrentDetailsResponseHandler responseHandler) {
		try {
			Ion.with(context)
			   .load(trimTorrentUrl(url))
			   .userAgent(
					   "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36")
			   .asString()
			   .setCallback(new FutureCallback<String>() {
				                @Override
				                public void onCompleted(Exception e, String body) {
					                Log.v("piratebay", "getDetails completed for " + url);
					                if (e != null || body == null) {
						                Log.v("piratebay", "failure for " + url);
						                Log.v("piratebay", "onFailure: " + e);
						                Log.v("piratebay", "body: " + body);
						                responseHandler.onDetailsResult(new TorrentDetailsError(TorrentResult.TorrentError.NETWORK_ERROR));
					                } else {
						                // Links resolve against the untrimmed url passed in, not
						                // the trimmed one that was loaded.
						                Document doc = Jsoup.parse(body, url);

						                if (doc == null) {
							                responseHandler.onDetailsResult(new TorrentDetailsError(TorrentResult.TorrentError.PARSE_ERROR));
						                } else {
							                responseHandler.onDetailsResult(new TorrentDetails(doc));
						                }
					                }
				                }
			                }
			   );
		} catch (Exception e) {
			Log.v("piratebay", "getDetails exception for " + url);
			Log.v("piratebay", "onFailure: " + e);
			responseHandler.onDetailsResult(new TorrentDetailsError(TorrentResult.TorrentError.NETWORK_ERROR));
		}
	}

	/**
	 * Builds a Torrent from the element that encloses a detName element; any field not found stays
	 * an empty string, creds stays NONE, and categoryName is always passed as empty.
	 */
	private static Torrent getFromTD(Element detName) {
		// The first detName element under the passed element must have at least one child, whose
		// text and link give the name and page URL.
		final Element anchor = detName.getElementsByClass("detName").first().child(0);

		String name = anchor.text();
		String url = anchor.attr("abs:href");
		String magnet = "";
		String size = "";
		String seeders = "";
		String leechers = "";
		String uploader = "";
		String uploaderUrl = "";
		String categoryName = "";
		Torrent.Creds creds = Torrent.Creds.NONE;

		// Only direct children are scanned for a magnet: link, and if there are several the last
		// one wins.
		for (Element td : detName.children()) {
			if ("a".equals(td.tagName()) && td.attr("href").startsWith("magnet:")) {
				magnet = td.attr("href");
			}
		}

		// Badges are tested in the order VIP, Trusted, Helper, so an element with several badges
		// takes the first one that matches.
		if (detName.getElementsByAttributeValue("alt", "VIP").size() > 0) {
			creds = Torrent.Creds.VIP;
		} else if (detName.getElementsByAttributeValue("alt", "Trusted").size() > 0) {
			creds = Torrent.Creds.TRUSTED;
		} else if (detName.getElementsByAttributeValue("alt", "Helper").size() > 0) {
			creds = Torrent.Creds.HELPER;
		}

		// Works one level up from the passed element; when that parent has more than three
		// children, the third and fourth give seeders and leechers, and otherwise both stay empty.
		Element fromParent = detName.parent();
		if (fromParent.children().size() > 3) {
			seeders = fromParent.child(2).text();
			leechers = fromParent.child(3).text();
		}

		// The size is searched for in the combined text of every detDesc element under that
		// parent.
		final Matcher matcher = sizePattern.matcher(fromParent.getElementsByClass("detDesc").text());
		if (matcher.find()) {
			size = matcher.group(1);
		}

		// The first a.detDesc link, if there is one, gives the uploader's name and absolute URL.
		Elements a = detName.select("a.detDesc");
		if (a.first() != null) {
			uploader = a.first().text();
			uploaderUrl = a.first().attr("abs:href");
		}

		return new Torrent(name, url, magnet, seeders, leechers, size, categoryName, creds, uploader, uploaderUrl);
	}


	/**
	 * Loads a file-list page through JSoupParser and maps each tr to a TorrentFile made from the
	 * text of its first td and the text of that cell's next sibling; every row must have at least
	 * two cells, or the transform throws and the future fails.
	 */
	public static Future<List<TorrentFile>> getTorrentFiles(final Context context, String torrentUrl) {
		return Ion.with(context)
		          .load(torrentUrl)
		          .userAgent(
				          "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36")
		          .as(new JSoupParser(torrentUrl))
		          .then(new TransformFuture<List<TorrentFile>, Document>() {
			          @Override
			          protected void transform(Document result) throws Exception {
				          List<TorrentFile> files = new ArrayList<>();
				          for (Element item : result.select("tr")) {
					          final Element nameTD = item.select("td").first();
					          final Element valueTD = item.select("td").first().nextElementSibling();

					          files.add(new TorrentFile(nameTD.text(), valueTD.text()));
				          }

				          setComplete(files);
			          }
		          });
	}

	/**
	 * A request cancelled through the returned future calls no handler. Null if it could not start.
	 */
	public static Future<String> getTorrents(final Context context, final String url, final TorrentResponseHandler handler) {
		Log.v("piratebay", "Get torrents: " + url);
		try {
			return Ion.with(context)
			   .load(url)
			   .userAgent(
					   "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36")
			   .asString()
			   .setCallback(new FutureCallback<String>() {
				                @Override
				                public void onCompleted(Exception e, String body) {
					                // Cancellation has to be tested before the general failure
					                // check, because it also arrives as a non-null exception and
					                // would otherwise be reported as NETWORK_ERROR.
					                if (e instanceof CancellationException) {
						                Log.v("piratebay", "cancelled " + url);
					                } else if (e != null || body == null) {
						                Log.v("piratebay", "failure for " + url);
						                Log.v("piratebay", "onFailure: " + e);
						                Log.v("piratebay", "body: " + body);
						                handler.onTorrentResult(new TorrentResult(TorrentResult.TorrentError.NETWORK_ERROR));
					                } else {
						                Document doc = Jsoup.parse(body, url);

						                // A page with no detName elements yields a TorrentResult
						                // with an empty list, not an error.
						                handler.onTorrentResult(parseDocument(doc));
					                }
				                }
			                }
			   );
		} catch (Exception e) {
			Log.v("pirateabay", "Exception in getTorrents: " + e);
			// The handler gets NETWORK_ERROR synchronously, before the caller receives the null
			// future.
			handler.onTorrentResult(new TorrentResult(TorrentResult.TorrentError.NETWORK_ERROR));
			return null;
		}
	}

	/**
	 * Blocks while jsoup fetches the page with its own connection and no custom user agent; any
	 * exception, including one thrown while scraping, becomes a NETWORK_ERROR result.
	 */
	public static TorrentResult getTorrentsSync(String url) {
		TorrentResult result;

		try {
			Document doc = Jsoup.connect(url).get();
			result = parseDocument(doc);
		} catch (Exception e) {
			result = new TorrentResult(TorrentResult.TorrentError.NETWORK_ERROR);
		}
		return result;
	}

	/**
	 * Yields one Torrent for each detName element, in document order.
	 */
	protected static TorrentResult parseDocument(Document doc) {
		List<Torrent> torrents = new ArrayList<>();
		for (Element detName : doc.getElementsByClass("detName")) {
			torrents.add(getFromTD(detName.parent()));
		}

		return new TorrentResult(torrents);
	}

	private static String trimTorrentUrl(String url) {
		Matcher matcher = Pattern.compile("\\d+").matcher(url);
		String torrentId = "";
		String result;
		if (matcher.find()) {
			torrentId = matcher.group();

			result = url.substring(0, url.indexOf(torrentId) + torrentId.length());
		} else {
			result = encode(url);
		}

		return result;
	}
}
