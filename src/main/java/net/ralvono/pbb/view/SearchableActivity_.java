/*
 * Prepares SearchableActivity before its onCreate by filling preferences, saved state, beans and
 * the "query" extra. The extra is read again whenever setIntent hands over a new intent. mQuery
 * and savedResult are saved to the state bundle and restored under the same keys. Menu taps the
 * superclass leaves unhandled are routed to its download, browser, refresh and share methods.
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
import net.ralvono.pbb.models.query.SearchQuery;
import net.ralvono.pbb.preferences.PiratePrefs_;

import org.androidannotations.api.builder.ActivityIntentBuilder;

/**
 * Injects the beans, preferences, saved state and the "query" extra before
 * SearchableActivity.onCreate, and inflates the search menu.
 */
public final class SearchableActivity_
    extends SearchableActivity
{

    /**
     * Both injectExtras_ and IntentBuilder_.query use this key, so text passed through the builder
     * arrives in query.
     */
    public static final String QUERY_EXTRA = "query";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every field is set before super.onCreate, so SearchableActivity.onCreate sees the
        // restored state and the incoming query.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new PiratePrefs_(this);
        // Restore and extras fill different fields, mQuery against query, so their order does not
        // make one override the other.
        restoreSavedInstanceState_(savedInstanceState);
        app = PirateApplication_.getInstance();
        common = PirateCommon_.getInstance_(this);
        ads = Ads_.getInstance_(this);
        injectExtras_();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // An intent without extras, or without the key, leaves query as it was.
        if (extras_ != null) {
            if (extras_.containsKey(QUERY_EXTRA)) {
                query = extras_.getString(QUERY_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // This keeps query in step with a new intent. If the new intent lacks the extra, the
        // previous query stays.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // The keys must match those read in restoreSavedInstanceState_; both values must be
        // Serializable.
        bundle_.putSerializable("mQuery", mQuery);
        bundle_.putSerializable("savedResult", savedResult);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // Missing keys come back as null, which clears the field.
        mQuery = ((SearchQuery) savedInstanceState.getSerializable("mQuery"));
        savedResult = ((TorrentResult) savedInstanceState.getSerializable("savedResult"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflation comes before the superclass call, so the superclass can still add items or
        // change them.
        getMenuInflater().inflate(R.menu.search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // These ids are routed only when the superclass leaves the item unhandled.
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
        // Unknown ids give false, so other handlers still get the item.
        return false;
    }

    public static SearchableActivity_.IntentBuilder_ intent(Context context) {
        return new SearchableActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SearchableActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, SearchableActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                // Outside an Activity no result can come back, so the request code is ignored.
                context.startActivity(intent, lastOptions);
            }
        }

        public SearchableActivity_.IntentBuilder_ query(String query) {
            // Passes through the generic extra method, so the typed call returns the same builder
            // for chaining.
            return super.extra(QUERY_EXTRA, query);
        }

    }

}
