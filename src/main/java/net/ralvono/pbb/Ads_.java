/*
 * Builds a new Ads on each call and fills its context and Licencing before returning, so
 * onResumeFragments can use both at once.
 */
package net.ralvono.pbb;

import android.content.Context;

public final class Ads_
    extends Ads
{

    private Context context_;

    private Ads_(Context context) {
        context_ = context;
        init_();
    }

    public static Ads_ getInstance_(Context context) {
        return new Ads_(context);
    }

    private void init_() {
        context = context_;
        licencing = Licencing_.getInstance_(context_);
    }

}
