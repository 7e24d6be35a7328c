/*
 * Builds a PirateCommon for a context and fills its injected fields from that context's resources
 * and preferences. getInstance_ makes a new object on every call, and rebind swaps the context and
 * reruns init_.
 */
package net.ralvono.pbb;

import android.content.Context;
import android.content.res.Resources;

import net.ralvono.pbb.preferences.PiratePrefs_;

public final class PirateCommon_
    extends PirateCommon
{

    private Context context_;

    private PirateCommon_(Context context) {
        context_ = context;
        init_();
    }

    public static PirateCommon_ getInstance_(Context context) {
        return new PirateCommon_(context);
    }

    private void init_() {
        prefs = new PiratePrefs_(context_);
        Resources resources_ = context_.getResources();
        supportUrl = resources_.getString(R.string.support_url);
        prefDialogShare = resources_.getString(R.string.pref_dialog_share);
        prefDialogClose = resources_.getString(R.string.pref_dialog_close);
        this.marketUrl = resources_.getString(R.string.market_url);
        // Comes from the static instance, so it is null if the application's onCreate has not run.
        app = PirateApplication_.getInstance();
        context = context_;
        licencing = Licencing_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
