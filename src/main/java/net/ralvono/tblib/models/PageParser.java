/*
 * Base for page parsers: a subclass turns a query into a search URL and a fetched HTML document
 * into a TorrentResult, while parse does the download and error mapping.
 */
package net.ralvono.tblib.models;

import android.content.Context;

import com.google.common.base.Preconditions;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public abstract class PageParser {
    /**
     * Connection timeout in milliseconds, 30 seconds.
     */
    private final int TIMEOUT = 30000;
    protected Context context;

    public PageParser(Context c) {
        context = c;
    }

    public TorrentResult parse(String url) {
        // Throws before the try, so a null url is not turned into an error result.
        Preconditions.checkNotNull(url, "PageParser.parse: can't parse a null url");

        TorrentResult result;
        try {
            Connection connect = Jsoup.connect(url)
                    .timeout(TIMEOUT);
            Document doc = connect.get();

            result = parseDocument(doc);
        } catch (IOException e) {
            result = new TorrentResult(TorrentResult.TorrentError.NETWORK_ERROR);
        } catch (Exception e) {
            result = new TorrentResult(TorrentResult.TorrentError.PARSE_ERROR);
        }

        return result;
    }

    abstract protected TorrentResult parseDocument(Document doc);
    abstract public String searchUrl(TorrentQuery q);
}
