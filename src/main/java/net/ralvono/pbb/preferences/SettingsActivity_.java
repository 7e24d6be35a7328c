/*
 * Fills SettingsActivity's preferences, summary text and application fields, then runs its
 * onCreate. It also offers an intent builder that starts the screen.
 */
package net.ralvono.pbb.preferences;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import net.ralvono.pbb.PirateApplication_;
import net.ralvono.pbb.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;

/**
 * Injects the preferences, the application and the summary string before SettingsActivity.onCreate.
 */
public final class SettingsActivity_
    extends SettingsActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fields are set before super.onCreate, so SettingsActivity.onCreate can already read
        // prefs, baseUrlSummary and app.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new PiratePrefs_(this);
        baseUrlSummary = getResources().getString(R.string.pref_baseurl_summary);
        app = PirateApplication_.getInstance();
    }

    public static SettingsActivity_.IntentBuilder_ intent(Context context) {
        return new SettingsActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SettingsActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, SettingsActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity can receive a result. Any other context starts the screen plainly,
            // so requestCode has no effect there.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

    }

}
