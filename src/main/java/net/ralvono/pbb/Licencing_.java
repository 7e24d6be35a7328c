package net.ralvono.pbb;

import android.content.Context;

import net.ralvono.pbb.preferences.PiratePrefs_;

/**
 * Builds a new bean for every call, with the preferences of the given context.
 */
public final class Licencing_
    extends Licencing
{

    private Context context_;

    private Licencing_(Context context) {
        context_ = context;
        init_();
    }

    public static Licencing_ getInstance_(Context context) {
        return new Licencing_(context);
    }

    /**
     * Each instance opens the preferences of its own context; nothing is shared between calls.
     */
    private void init_() {
        prefs = new PiratePrefs_(context_);
    }

}
