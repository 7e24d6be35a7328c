/*
 * Creates a PirateTorrentAdapter bound to a context, taking the application from
 * PirateApplication_'s static instance. Each getInstance_ call makes a new adapter, and rebind
 * swaps the context.
 */
package net.ralvono.pbb;

import android.content.Context;

public final class PirateTorrentAdapter_
    extends PirateTorrentAdapter
{

    private Context context_;

    private PirateTorrentAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static PirateTorrentAdapter_ getInstance_(Context context) {
        return new PirateTorrentAdapter_(context);
    }

    private void init_() {
        app = PirateApplication_.getInstance();
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
