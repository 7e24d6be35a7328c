/*
 * Parses hand-built detail pages with Jsoup and checks the fields TorrentDetails fills: title,
 * language, upload date, picture, description and comments. One page has every part. The other has
 * only an upload date that cannot be parsed, and the test checks what each field defaults to.
 */
package net.ralvono.pbb.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TorrentDetailsTest {

    @Test
    public void detailsPageGivesLanguageDateCommentsPictureAndDescription() throws Exception {
        // The title and the language label carry extra spaces, and the second block in comments
        // has no byline, so it must not become a comment.
        TorrentDetails d = new TorrentDetails(Jsoup.parse("<div id=\"title\"> Sea </div><div id=\"details\">"
                + "<dl class=\"col1\"><dt>Size:</dt><dd>1 GiB</dd><dt> Spoken language(s): </dt><dd>French</dd></dl>"
                + "<dl class=\"col2\"><dt>Uploaded:</dt><dd>2014-03-14 10:20:30 GMT</dd></dl>"
                + "<div class=\"torpicture\"><img src=\"//localhost/picture/7.png\"></div>"
                + "<div class=\"nfo\"><pre>See http://example.org</pre></div></div>"
                + "<div id=\"comments\"><div><p class=\"byline\"><a href=\"/user/ann/\">ann</a> at 2014-03-15:</p>"
                + "<div class=\"comment\">Nice</div></div><div>no comment here</div></div>"));
        assertEquals("Sea", d.title);
        assertEquals("French", d.lang);
        // The expected date is built in GMT so the comparison does not depend on the machine's
        // time zone.
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        assertEquals(gmt.parse("2014-03-14 10:20:30"), d.uploaded);
        // The protocol-relative src is kept exactly as written.
        assertEquals("//localhost/picture/7.png", d.image);
        assertEquals("See http://example.org", d.description);
        assertEquals(1, d.comments.size());
        assertEquals("ann", d.comments.get(0).author);
        // The date is the byline text after the author link, with the leading space and colon
        // kept.
        assertEquals(" at 2014-03-15:", d.comments.get(0).date);
        assertEquals("Nice", d.comments.get(0).text);
    }

    @Test
    public void missingPartsLeaveEmptyValues() {
        // "yesterday" does not parse as a date, so uploaded stays null, and every absent text part
        // becomes "".
        TorrentDetails d = new TorrentDetails(Jsoup.parse("<div id=\"details\"><dl class=\"col2\">"
                + "<dt>Uploaded:</dt><dd>yesterday</dd></dl></div>"));
        assertEquals("", d.title);
        assertEquals("", d.lang);
        assertNull(d.uploaded);
        assertEquals("", d.image);
        assertEquals("", d.description);
        assertEquals(0, d.comments.size());
    }
}
