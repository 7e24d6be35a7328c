/*
 * Generated AndroidAnnotations subclass that injects the application and context into
 * TopsSettingsAdapter, then runs its init; getInstance_ builds a new adapter on each call, and
 * rebind repeats injection and init for another context.
 */
package net.ralvono.pbb.preferences;

import android.content.Context;

import net.ralvono.pbb.PirateApplication_;

public final class TopsSettingsAdapter_
    extends TopsSettingsAdapter
{

    private Context context_;

    private TopsSettingsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static TopsSettingsAdapter_ getInstance_(Context context) {
        return new TopsSettingsAdapter_(context);
    }

    private void init_() {
        app = PirateApplication_.getInstance();
        context = context_;
        init();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
