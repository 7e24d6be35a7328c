/*
 * Prepares TorrentDetailsActivity by filling its common helper, its Ads bean and the "torrent"
 * extra before onCreate runs. The extra is read again on setIntent. Its menu has no refresh entry,
 * so menu taps the superclass leaves unhandled are routed to download, browser and share only.
 */
package net.ralvono.pbb.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import net.ralvono.pbb.Ads_;
import net.ralvono.pbb.PirateCommon_;
import net.ralvono.pbb.R;
import net.ralvono.pbb.models.Torrent;

import org.androidannotations.api.builder.ActivityIntentBuilder;

/**
 * Injects the beans and the "torrent" extra before TorrentDetailsActivity.onCreate, and inflates
 * the details menu.
 */
public final class TorrentDetailsActivity_
    extends TorrentDetailsActivity
{

    /**
     * This key joins the builder's torrent() to injectExtras_, so the torrent passed in arrives in
     * the field.
     */
    public static final String TORRENT_EXTRA = "torrent";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The torrent is set before super.onCreate, so that method can already show it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        common = PirateCommon_.getInstance_(this);
        ads = Ads_.getInstance_(this);
        // The extra is read after the beans exist. No field here depends on that order.
        injectExtras_();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Without the key, torrent keeps its current value, which is null on a first start.
            if (extras_.containsKey(TORRENT_EXTRA)) {
                torrent = ((Torrent) extras_.getSerializable(TORRENT_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent replaces torrent only when it carries the key.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflating before the superclass call lets the superclass still adjust the details menu.
        getMenuInflater().inflate(R.menu.details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        // Only these three ids are routed, and only after the superclass declines the item.
        if (itemId_ == R.id.menu_download) {
            download();
            return true;
        }
        if (itemId_ == R.id.menu_browser) {
            openInBrowser();
            return true;
        }
        if (itemId_ == R.id.menu_share) {
            share();
            return true;
        }
        return false;
    }

    public static TorrentDetailsActivity_.IntentBuilder_ intent(Context context) {
        return new TorrentDetailsActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<TorrentDetailsActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, TorrentDetailsActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                // A non-Activity context starts the screen without any result, so requestCode has
                // no effect.
                context.startActivity(intent, lastOptions);
            }
        }

        public TorrentDetailsActivity_.IntentBuilder_ torrent(Torrent torrent) {
            // The torrent travels as a Serializable extra, so Torrent must stay Serializable.
            return super.extra(TORRENT_EXTRA, torrent);
        }

    }

}
