/*
 * Declares an Application subclass that adds no state or behaviour.
 */
package net.ralvono.pbb;

import android.app.Application;

public class TPBBApplication extends Application {
}
