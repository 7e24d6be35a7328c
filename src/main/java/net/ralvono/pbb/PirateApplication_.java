/*
 * Fills in the resource strings and the database that PirateApplication injects, and keeps the
 * running instance in a static field. onCreate runs init_ before super.onCreate, so these are set
 * when the parent's startup uses them.
 */
package net.ralvono.pbb;

import android.content.res.Resources;

import net.ralvono.pbb.models.UploaderDatabase_;

public final class PirateApplication_
    extends PirateApplication
{

    /**
     * Null until onCreate runs, unless setForTesting has replaced it.
     */
    private static PirateApplication INSTANCE_;

    public static PirateApplication getInstance() {
        return INSTANCE_;
    }

    private void init_() {
        Resources resources_ = this.getResources();
        this.campaign = resources_.getString(R.string.campaign);
        this.defaultBaseUrl = resources_.getString(R.string.default_base_url);
        database = UploaderDatabase_.getInstance_(this);
    }

    public static void setForTesting(PirateApplication application) {
        INSTANCE_ = application;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

}
