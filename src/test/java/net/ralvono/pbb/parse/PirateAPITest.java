/*
 * Builds list pages from a row template and runs them through PirateAPI.parseDocument to check
 * each torrent field, credentials, and rows without counts. A third test fetches a file list over
 * HTTP from the local site server. A page whose rows lack torrent markup gives an empty result
 * with no error.
 */
package net.ralvono.pbb.parse;

import static org.junit.Assert.assertEquals;

import java.util.List;

import net.ralvono.pbb.TestSupport;
import net.ralvono.pbb.models.Torrent;
import net.ralvono.pbb.models.TorrentFile;
import net.ralvono.pbb.models.TorrentResult;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PirateAPITest {

    /**
     * The first %s takes the credential images and the second takes the trailing count cells.
     */
    static final String ROW = "<tr><td>Video</td><td><div class=\"detName\"><a href=\"/torrent/77/Sea\">Sea HDTV</a></div>"
            + "<a href=\"/other\">x</a><a href=\"magnet:?xt=urn:btih:abc\">m</a>%s"
            + "<font class=\"detDesc\">Uploaded 01-02 2014, Size 1.5 GiB, ULed by "
            + "<a class=\"detDesc\" href=\"/user/bob/\">bob</a></font></td>%s</tr>";

    static TorrentResult parse(String rows) {
        // The base URI turns relative hrefs into absolute ones, as pageUrl and uploaderUrl show.
        return PirateAPI.parseDocument(Jsoup.parse("<table>" + rows + "</table>", "http://localhost/top/all"));
    }

    @Test
    public void listRowsGiveTheTorrentFields() {
        // The first row has Trusted then Helper images and two count cells. The second has a VIP
        // image and one count cell.
        TorrentResult result = parse(String.format(ROW, "<img alt=\"Trusted\"/><img alt=\"Helper\"/>",
                "<td>12</td><td>3</td>") + String.format(ROW, "<img alt=\"VIP\"/>", "<td>5</td>"));
        assertEquals(2, result.size());
        Torrent t = result.get(0);
        assertEquals("Sea HDTV", t.name);
        // cleanName drops "HDTV" and keeps the trailing space, giving "Sea ".
        assertEquals("Sea ", t.cleanName());
        assertEquals("http://localhost/torrent/77/Sea", t.pageUrl);
        assertEquals("77", t.torrentId());
        assertEquals("magnet:?xt=urn:btih:abc", t.magnetLink);
        // With both Trusted and Helper images present, creds is TRUSTED.
        assertEquals(Torrent.Creds.TRUSTED, t.creds);
        assertEquals("12", t.seeders);
        assertEquals("3", t.leechers);
        assertEquals("1.5 GiB", t.size);
        assertEquals("bob", t.uploader);
        assertEquals("http://localhost/user/bob/", t.uploaderUrl);

        // A row of three cells has no seeders or leechers.
        assertEquals(Torrent.Creds.VIP, result.get(1).creds);
        assertEquals("", result.get(1).seeders);
        assertEquals("", result.get(1).leechers);
    }

    @Test
    public void fileListRowsGiveNameAndSize() throws Exception {
        // The file list is fetched over HTTP, so the local site server must be running. get()
        // waits for the result.
        TestSupport.startSite();
        List<TorrentFile> files = PirateAPI.getTorrentFiles(RuntimeEnvironment.getApplication(),
                "http://localhost/ajax_details_filelist.php?id=1001").get();
        assertEquals(3, files.size());
        assertEquals("02 Gulls.mp3", files.get(1).filename);
        assertEquals("8.00 MiB", files.get(1).size);
    }

    @Test
    public void aPageWithoutRowsIsAnEmptyList() {
        TorrentResult result = parse("<tr><td>No hits</td></tr>");
        // A row without torrent markup gives an empty result, not an error.
        assertEquals(null, result.getError());
        assertEquals(0, result.size());
    }
}
