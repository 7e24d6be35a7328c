/*
 * Builds NavDrawerAdapter instances for a given context. The constructor stores the context and
 * fills the app, context and common fields, and rebind fills them again for a new context. The
 * adapter's init() is not called here.
 */
package net.ralvono.pbb.view;

import android.content.Context;

import net.ralvono.pbb.PirateApplication_;
import net.ralvono.pbb.PirateCommon_;

public final class NavDrawerAdapter_
    extends NavDrawerAdapter
{

    private Context context_;

    private NavDrawerAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static NavDrawerAdapter_ getInstance_(Context context) {
        return new NavDrawerAdapter_(context);
    }

    private void init_() {
        app = PirateApplication_.getInstance();
        context = context_;
        common = PirateCommon_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
