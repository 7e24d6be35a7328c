/*
 * Supplies the app-specific values that the shared base activity asks for: the screen opened by
 * the Settings menu item, the analytics tracker identifier and the store page address used when
 * sharing.
 */
package net.ralvono.pbb.view;

import android.content.Intent;

import net.ralvono.pbb.preferences.SettingsActivity;
import net.ralvono.tblib.TLFragmentActivity;

public abstract class PBFragmentActivity extends TLFragmentActivity {
    @Override
    protected void openSettings() {
        Intent settings = new Intent(this, SettingsActivity.class);
        startActivity(settings);
    }

    @Override
    protected String trackerID() {
        return "UA-XXXXXXXX-X";
    }

    @Override
    protected String marketURL() {
        return "https://play.google.com/store/apps/details?id=net.ralvono.pbb";
    }
}
