/*
 * Gives TopsSettingsActivity its adapter before onCreate runs and offers an intent builder that
 * opens the tops selection screen.
 */
package net.ralvono.pbb.preferences;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.androidannotations.api.builder.ActivityIntentBuilder;

/**
 * Injects the rows' adapter before TopsSettingsActivity.onCreate.
 */
public final class TopsSettingsActivity_
    extends TopsSettingsActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The adapter must exist before super.onCreate, because that method passes it to
        // setListAdapter.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        // Each creation of the activity gets its own adapter instance built with this activity as
        // context.
        adapter = TopsSettingsAdapter_.getInstance_(this);
    }

    public static TopsSettingsActivity_.IntentBuilder_ intent(Context context) {
        return new TopsSettingsActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<TopsSettingsActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, TopsSettingsActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // A non-Activity context cannot return a result, so it falls back to startActivity and
            // the request code is dropped.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

    }

}
