/*
 * Prepares UserActivity by filling its Ads and common beans, the application, the "mUser" extra
 * and then any saved state before its onCreate. The extra is read again on setIntent. mUser and
 * savedResult are saved under keys that the restore reads back. Menu taps the superclass leaves
 * unhandled are routed to download, browser, refresh, share or toggleStar.
 */
package net.ralvono.pbb.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import net.ralvono.pbb.Ads_;
import net.ralvono.pbb.PirateApplication_;
import net.ralvono.pbb.PirateCommon_;
import net.ralvono.pbb.R;
import net.ralvono.pbb.models.TorrentResult;

import org.androidannotations.api.builder.ActivityIntentBuilder;

/**
 * Injects the beans, the "mUser" extra and the saved state before UserActivity.onCreate, and
 * inflates the user menu.
 */
public final class UserActivity_
    extends UserActivity
{

    /**
     * The builder's mUser() and injectExtras_ share this key, which also names the saved-state
     * entry.
     */
    public static final String M_USER_EXTRA = "mUser";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        // All fields are filled before super.onCreate, so UserActivity.onCreate can already use
        // mUser.
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        ads = Ads_.getInstance_(this);
        common = PirateCommon_.getInstance_(this);
        app = PirateApplication_.getInstance();
        // Extras are read before saved state is restored. On recreation a saved "mUser" therefore
        // replaces the intent's value: an intent with "a" and a bundle with "b" leave mUser as
        // "b".
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(M_USER_EXTRA)) {
                // Without the key, mUser keeps its current value.
                mUser = extras_.getString(M_USER_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Only setIntent re-reads the extra, and only a new intent that carries the key changes
        // mUser.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // mUser is saved as a String while savedResult must be Serializable.
        bundle_.putString("mUser", mUser);
        bundle_.putSerializable("savedResult", savedResult);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // A missing key gives null, which overwrites the user taken from the intent.
        mUser = savedInstanceState.getString("mUser");
        savedResult = ((TorrentResult) savedInstanceState.getSerializable("savedResult"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The user menu is inflated first, so the superclass sees and can change its items.
        getMenuInflater().inflate(R.menu.user, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // These ids are routed only when the superclass declines the item.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.menu_download) {
            download();
            return true;
        }
        if (itemId_ == R.id.menu_browser) {
            openInBrowser();
            return true;
        }
        if (itemId_ == R.id.menu_refresh) {
            refreshItem();
            return true;
        }
        if (itemId_ == R.id.menu_share) {
            share();
            return true;
        }
        // Unlike the other screens, this menu also routes a star item to toggleStar.
        if (itemId_ == R.id.menu_star) {
            toggleStar();
            return true;
        }
        // Unknown ids give false, so the item can still reach other handlers.
        return false;
    }

    public static UserActivity_.IntentBuilder_ intent(Context context) {
        return new UserActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<UserActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, UserActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                // With a non-Activity context the screen starts without a result, and the request
                // code is ignored.
                context.startActivity(intent, lastOptions);
            }
        }

        public UserActivity_.IntentBuilder_ mUser(String mUser) {
            // The name goes in as a String extra and is read back with getString under the same
            // key.
            return super.extra(M_USER_EXTRA, mUser);
        }

    }

}
