// Stand-in for the AppBrain SDK's remote settings: the value of a key is the system property
// "appbrain.<key>", so a run sets them with -Dappbrain.latestCode=... and the like.
package com.appbrain;

public class RemoteSettings {

    private static final String PREFIX = "appbrain.";

    /** The value of the key, or null when it is not set. */
    public String get(String key) {
        return System.getProperty(PREFIX + key);
    }

    /** The value of the key, or the default when it is not set. */
    public String get(String key, String defaultValue) {
        return System.getProperty(PREFIX + key, defaultValue);
    }
}
