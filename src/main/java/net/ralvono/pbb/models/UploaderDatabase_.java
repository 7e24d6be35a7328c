package net.ralvono.pbb.models;

import android.content.Context;

/**
 * Builds the bean by hand: it sets context, then runs init() so dbHelper exists before use.
 */
public final class UploaderDatabase_
    extends UploaderDatabase
{

    private Context context_;

    private UploaderDatabase_(Context context) {
        context_ = context;
        init_();
    }

    public static UploaderDatabase_ getInstance_(Context context) {
        return new UploaderDatabase_(context);
    }

    private void init_() {
        context = context_;
        init();
    }

    /**
     * Swapping the context closes the old dbHelper and makes a new one, so call open() again
     * afterwards.
     */
    public void rebind(Context context) {
        close();
        context_ = context;
        init_();
    }

}
