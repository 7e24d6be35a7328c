// Stand-in for the AppBrain SDK, which no registry serves: it hands out the remote settings,
// whose values a run sets as system properties (see RemoteSettings).
package com.appbrain;

import android.content.Context;

public final class AppBrain {

    private static final RemoteSettings SETTINGS = new RemoteSettings();

    private AppBrain() {
    }

    public static void initApp(Context context) {
    }

    public static RemoteSettings getSettings() {
        return SETTINGS;
    }
}
