/*
 * Starts the local site server with TestSupport, writes the custom address into the preferences
 * and builds the main activity. It then runs the main looper until the list has rows or the error
 * view shows. It prints the title, the drawer labels and either the error text or each row's
 * title, size, uploader, seeders and leechers. Last, it draws the decor view into a bitmap and
 * writes it as a PNG.
 */
package net.ralvono.pbb;

import static net.ralvono.pbb.TestSupport.shown;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import net.ralvono.pbb.view.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host as the manifest declares it, against the site stand-in: prints what
 * the main screen shows and writes target/main-screen.png. Not a test; run it with
 * mvn test -Dtest=StartApp (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startSite();
        // The custom address is written before the activity is built and set up.
        TestSupport.useSite(RuntimeEnvironment.getApplication());
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        final ListView list = main.findViewById(android.R.id.list);
        final View error = main.findViewById(R.id.listError);
        // Waiting stops on either outcome. The result of waitFor is not checked, so after 20
        // seconds the printout shows whatever state the screen reached.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 || shown(error));

        System.out.println("== " + RuntimeEnvironment.getApplication().getClass().getSimpleName()
                + " / " + main.getClass().getSimpleName());
        System.out.println("Title: " + main.getActionBar().getTitle());
        System.out.println("Drawer: " + TestSupport.drawerLabels((ListView) main.findViewById(R.id.left_drawer)));
        if (shown(error)) {
            System.out.println("Error view: " + ((TextView) error).getText());
        } else {
            // Passing a null convertView makes getView inflate a new row for every position, so
            // rows that are off screen are printed too.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                System.out.println(String.format("Row %2d: %s | %s | %s | %s | %s", i + 1,
                        text(row, R.id.torrent_title), text(row, R.id.torrent_size), text(row, R.id.torrent_uploader),
                        text(row, R.id.torrent_seeders), text(row, R.id.torrent_leechers)));
            }
        }
        // setup() has laid out the decor view, so its width and height size the bitmap.
        screenshot(main.getWindow().getDecorView(), "target/main-screen.png");
        System.out.println("Screenshot: target/main-screen.png");
    }

    /**
     * The id must name a TextView inside the row, or the cast fails.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void screenshot(View root, String path) throws Exception {
        // ARGB_8888 keeps full colour, and the class's NATIVE graphics mode makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
