/*
 * Adapts jsoup to the async library's parser interface. The response is first read in full as a
 * string by StringParser and then parsed into a Document. Relative links in that Document resolve
 * against the url given at construction, and writing serializes the document's HTML back through
 * StringParser.
 */
package net.ralvono.pbb.parse;

import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.DataSink;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.TransformFuture;
import com.koushikdutta.async.parser.AsyncParser;
import com.koushikdutta.async.parser.StringParser;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class JSoupParser implements AsyncParser<Document> {
    public JSoupParser(String url) {
        this.url = url;
    }

    private String url;

    public Future<Document> parse(DataEmitter emitter) {
        return new StringParser().parse(emitter).then(new TransformFuture<Document, String>() {
            @Override
            protected void transform(String result) throws Exception {
                // url is the base URI, which lets abs:href lookups on this document yield absolute
                // links.
                setComplete(Jsoup.parse(result, url));
            }
        });
    }

    public void write(DataSink sink, Document t, CompletedCallback completed) {
        new StringParser().write(sink, t.html(), completed);
    }

}
