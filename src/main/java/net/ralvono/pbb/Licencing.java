/*
 * Turns two stored preference values into the premium flag and the licence status that callers
 * such as Ads read.
 */
package net.ralvono.pbb;

import net.ralvono.pbb.preferences.PiratePrefs_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Reads the licence state that LicenseReceiver records in the preferences.
 */
@EBean
public class Licencing {

    @Pref PiratePrefs_ prefs;

    public boolean getPremium() {
        // Any nonzero stored value counts as premium, so zero is the only free state.
        return prefs.premium().get() != 0L;
    }

    public LicenseReceiver.Status getPremiumStatus() {
        // The stored int is used as an ordinal of Status and must lie within values(), or the
        // lookup throws ArrayIndexOutOfBoundsException.
        return LicenseReceiver.Status.values()[prefs.premiumStatus().get()];
    }
}
