package net.ralvono.pbb;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The banner slot of a screen: shown to free users, hidden for premium ones. The ad network itself
 * is not part of this build, so the slot stays a plain view.
 */
@EBean
public class Ads {

    @RootContext Context context;
    @Bean Licencing licencing;

    /**
     * Reads the licence again on every call, so a premium change shows on the next call. The cast
     * needs an Activity context. Screens without R.id.adview are skipped.
     */
    public void onResumeFragments() {
        View adview = ((Activity) context).findViewById(R.id.adview);
        if (adview != null) {
            adview.setVisibility(licencing.getPremium() ? View.GONE : View.VISIBLE);
        }
    }

    public void onDestroy() {
    }
}
