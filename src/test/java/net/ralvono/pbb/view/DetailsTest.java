/*
 * Checks the torrent details screen and the list's long-press menu under Robolectric against the
 * local site, which serves each torrent's page, picture and file list. Setup starts the site,
 * builds the main activity and waits until its list has rows, so every test starts from the loaded
 * top list of all categories. Most tests use the row at OPEN_SEA. They either click it, which in
 * the default configuration starts TorrentDetailsActivity_, then build that activity from the
 * recorded intent, or they build the details activity from an intent made directly. The last test
 * runs in an extra-large landscape configuration, where the details appear in a pane beside the
 * list.
 */
package net.ralvono.pbb.view;

import static net.ralvono.pbb.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import net.ralvono.pbb.R;
import net.ralvono.pbb.TestSupport;
import net.ralvono.pbb.models.Torrent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    MainActivity_ main;
    ListView list;

    @Before
    public void startSite() throws Exception {
        TestSupport.startSite();
        TestSupport.useSite(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        list = main.findViewById(android.R.id.list);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
    }

    /** Position of the "Open Sea Documentary" row in the top of all categories. */
    static final int OPEN_SEA = 1;

    static String text(ViewGroup root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the label as the second child of the tab's indicator view. Tabs count from 0, so in
     * the assertions below 1 is Files and 2 is Comments.
     */
    static String tabLabel(ViewGroup details, int tab) {
        TabHost tabs = details.findViewById(android.R.id.tabhost);
        return ((TextView) ((ViewGroup) tabs.getTabWidget().getChildAt(tab)).getChildAt(1)).getText().toString();
    }

    @Test
    public void aTappedRowShowsItsDetailsCommentsAndFiles() throws Exception {
        list.performItemClick(list, OPEN_SEA, OPEN_SEA);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(TorrentDetailsActivity_.class.getName(), opened.getComponent().getClassName());
        TorrentDetailsActivity_ details = Robolectric.buildActivity(TorrentDetailsActivity_.class, opened).setup().get();
        ViewGroup root = details.findViewById(R.id.main_fragment);
        LinearLayout files = root.findViewById(R.id.details_files);
        // Waits for both the main details and the file rows, because the site serves the file list
        // on its own path and the two can arrive at different times; 2 is this torrent's file
        // count.
        assertTrue(TestSupport.waitFor(() -> shown(root.findViewById(R.id.detailMain)) && files.getChildCount() == 2));

        assertEquals("Open Sea Documentary 2014 DVDRip XviD-AMIABLE", text(root, R.id.details_title));
        // The info line joins the spoken language and the size as the site writes it.
        assertEquals("English 1.37 GiB", text(root, R.id.details_info));
        assertEquals("S:1250", text(root, R.id.details_seeders));
        assertEquals("L:210", text(root, R.id.detailsLeechers));
        TextView uploader = root.findViewById(R.id.details_uploader);
        // The date is matched as any run of non-space characters because the site dates uploads
        // relative to when it started, so the text changes from run to run.
        assertTrue(uploader.getText().toString().matches("By harbormaster on \\S+"));
        Spanned by = (Spanned) uploader.getText();
        // The first underline span must cover exactly the uploader's name, not the words around
        // it.
        UnderlineSpan underline = by.getSpans(0, by.length(), UnderlineSpan.class)[0];
        assertEquals("harbormaster", by.subSequence(by.getSpanStart(underline), by.getSpanEnd(underline)).toString());
        TextView description = root.findViewById(R.id.details_description);
        assertTrue(description.getText().toString().startsWith("A documentary about the open sea."));
        // The address in the description has become a URLSpan whose target is the plain address
        // from the text.
        assertEquals("http://example.org/open-sea",
                ((Spanned) description.getText()).getSpans(0, description.length(), URLSpan.class)[0].getURL());

        // The picture, a 96 pixels square, replaces the smaller placeholder.
        android.widget.ImageView picture = root.findViewById(R.id.details_image);
        // 96 is the width of the square the site draws for every picture; the picture loads
        // separately from the text, so it gets its own wait.
        assertTrue(TestSupport.waitFor(() -> picture.getDrawable().getIntrinsicWidth() == 96));

        // Tab labels carry their counts: 3 comments here and, below, 2 files.
        assertEquals("Comments (3)", tabLabel(root, 2));
        LinearLayout comments = root.findViewById(R.id.details_comments);
        assertEquals("deckhand", text((ViewGroup) comments.getChildAt(0), R.id.comment_author));
        assertEquals("Great picture quality.", text((ViewGroup) comments.getChildAt(0), R.id.comment_text));
        assertEquals("Files (2)", tabLabel(root, 1));
        assertEquals("Open.Sea.avi", text((ViewGroup) files.getChildAt(0), R.id.file_name));
        assertEquals("1.30 GiB", text((ViewGroup) files.getChildAt(0), R.id.file_size));

        shadowOf(details).clickMenuItem(R.id.menu_browser);
        // The browser item opens the torrent's page on the site, built from its id 1003 and its
        // title with spaces turned to underscores, which is the form of the site's row links.
        assertEquals(Uri.parse("http://localhost/torrent/1003/Open_Sea_Documentary_2014_DVDRip_XviD-AMIABLE"),
                shadowOf(details).getNextStartedActivity().getData());
        shadowOf(details).clickMenuItem(R.id.menu_share);
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Open Sea Documentary 2014 DVDRip XviD-AMIABLE", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aTorrentWithNoUploaderShowsItsDetails() throws Exception {
        Torrent open = (Torrent) list.getAdapter().getItem(OPEN_SEA);
        // Copies every field of the listed torrent except the constructor's last two arguments,
        // which are null, and then opens the details directly from an intent built with that
        // torrent.
        Torrent anonymous = new Torrent(open.name, open.pageUrl, open.magnetLink, open.seeders, open.leechers,
                open.size, open.type, open.creds, null, null);
        TorrentDetailsActivity_ details = Robolectric.buildActivity(TorrentDetailsActivity_.class,
                TorrentDetailsActivity_.intent(main).torrent(anonymous).get()).setup().get();
        ViewGroup root = details.findViewById(R.id.main_fragment);
        assertTrue(TestSupport.waitFor(() -> shown(root.findViewById(R.id.detailMain))));
        // The two spaces in the pattern are the empty name: a missing uploader must give blank
        // text, not the word null.
        assertTrue(text(root, R.id.details_uploader).matches("By  on \\S+"));
    }

    AlertDialog longPress() {
        // Calls the long-click listener directly with a null view. By the clicks in the next test,
        // entries 0 to 3 are details, download, copy magnet link and share.
        list.getOnItemLongClickListener().onItemLongClick(list, null, OPEN_SEA, OPEN_SEA);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(5, menu.getListView().getAdapter().getCount());
        return menu;
    }

    @Test
    public void longPressActionsReachTheirIntentsDialogsAndClipboard() {
        Torrent open = (Torrent) list.getAdapter().getItem(OPEN_SEA);

        // No client: the dialog offers a store search.
        longPress().getListView().performItemClick(null, 1, 1);
        // With no activity registered for the magnet intent, entry 1 shows this dialog instead of
        // starting anything.
        AlertDialog noClient = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No torrent client", shadowOf(noClient).getTitle().toString());
        noClient.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs the work queued on the main looper, so the activity that the button starts is
        // recorded before it is read.
        TestSupport.idle();
        assertEquals(Uri.parse("market://search?q=bittorrent"), shadowOf(main).getNextStartedActivity().getData());

        // With a client the magnet link goes to it.
        Intent magnet = new Intent(Intent.ACTION_VIEW, Uri.parse(open.magnetLink)).addCategory(Intent.CATEGORY_DEFAULT);
        // Registers an activity for the same intent the app sends, ACTION_VIEW on the magnet link
        // with the default category, so that resolving it now finds a client.
        ResolveInfo client = new ResolveInfo();
        client.activityInfo = new android.content.pm.ActivityInfo();
        client.activityInfo.packageName = "org.example.client";
        client.activityInfo.name = "Client";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(magnet, client);
        longPress().getListView().performItemClick(null, 1, 1);
        assertEquals(Uri.parse(open.magnetLink), shadowOf(main).getNextStartedActivity().getData());

        longPress().getListView().performItemClick(null, 2, 2);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Entry 2 puts the magnet link into the first item of the primary clip and confirms it
        // with a toast.
        assertEquals(open.magnetLink, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Magnet link copied", ShadowToast.getTextOfLatestToast());

        longPress().getListView().performItemClick(null, 3, 3);
        // Entry 3 shares the page URL as text, not the magnet link.
        assertEquals(open.pageUrl, shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        longPress().getListView().performItemClick(null, 0, 0);
        assertEquals(TorrentDetailsActivity_.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The xlarge-land qualifiers make Robolectric choose the large landscape resources, whose main
     * activity holds a details pane that starts with a placeholder.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void aLargeScreenShowsTheDetailsBesideTheList() throws Exception {
        ViewGroup pane = main.findViewById(R.id.details_fragment);
        assertNotNull(pane.findViewById(R.id.placeholder_image));
        // Download stays hidden while the pane holds only the placeholder and becomes visible once
        // a torrent is loaded.
        assertTrue(!shadowOf(main).getOptionsMenu().findItem(R.id.menu_download).isVisible());

        list.performItemClick(list, OPEN_SEA, OPEN_SEA);
        TestSupport.idle();
        // No activity starts here; the tapped torrent loads into the pane instead. The idle before
        // this check makes sure any start would already have been recorded.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertTrue(TestSupport.waitFor(() -> shown(pane.findViewById(R.id.detailMain))));
        assertEquals("Open Sea Documentary 2014 DVDRip XviD-AMIABLE", text(pane, R.id.details_title));
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_download).isVisible());
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_share).isVisible());

        // The search screen in the same configuration also opens with the placeholder in its pane.
        SearchableActivity_ search = Robolectric.buildActivity(SearchableActivity_.class,
                SearchableActivity_.intent(main).query("sea").get()).setup().get();
        assertNotNull(search.findViewById(R.id.details_fragment).findViewById(R.id.placeholder_image));
    }
}
