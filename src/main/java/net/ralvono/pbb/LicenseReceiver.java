package net.ralvono.pbb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import net.ralvono.pbb.preferences.PiratePrefs_;

public class LicenseReceiver extends BroadcastReceiver
{
    /** Licence states kept in the premiumStatus preference, by ordinal; UNKNOWN is the default. */
    public enum Status {
        UNKNOWN, LICENCED, BAD_SIGNATURE, LVL_ERROR, NOT_INSTALLED, LVL_DENIED
    }

    /** Description of the callback interface */
    public interface LicenseCheckObserver {
        /** Callback will receive value TRUE if the license is valid, FALSE otherwise */
        void onLicenseResult(boolean result);
    }

    /**
     * Unless the app and the key package have matching signatures, the app is marked free at once.
     * An uninstalled key package also fails the match. Otherwise the result arrives later, through
     * onReceive.
     */
    static public void check(Context ctxt)
    {
        //Check signatures to see if the key has been Installed

        Log.v("pirate", "Check  licence...");
        int retval = ctxt.getPackageManager().checkSignatures("net.ralvono.pbb", "net.ralvono.pbbkey");
        if (retval != PackageManager.SIGNATURE_MATCH) {
            //This is a FREE version
            PiratePrefs_ settings = new PiratePrefs_(ctxt);
            // Only this path writes premium. The broadcast path leaves it as it was until a reply
            // is received.
            settings.premium().put(0L);
        }
        else
        {
            //Configure a new Intent
            Intent i = new Intent();
            i.setAction("net.ralvono.pbb.LICENSE_CHECK");
            i.putExtra("toto", "tata");
            Log.v("pirate", "Boradcast the intent");

            ctxt.sendBroadcast(i);
        }
    }

    @Override
    public void onReceive(Context ctxt, Intent intent) {
        Log.v("pirate", "Received: " + intent.getAction());

        //Get the preferences
        PiratePrefs_ settings = new PiratePrefs_(ctxt);

        //get the result of the key check
        Log.v("pirate", "OK, we got: " + intent.getExtras().getInt("licenseresult"));
        // getExtras() must be non-null here. An intent without licenseresult reads as 0 and takes
        // the licensed branch.
        switch (intent.getExtras().getInt("licenseresult"))
        {
            case 0: //LICENSED
                settings.premium().put(1L);
                // Stored as an ordinal, so Licencing.getPremiumStatus maps it back through
                // Status.values().
                settings.premiumStatus().put(Status.LICENCED.ordinal());
                break;

            case 1: //NOT LICENSED
            case 2: //RETRY
                if(settings.premium().get() == 0L)
                    settings.premium().put(0L);
                break;

            default:
                //Silent mode (keep the last state)
                break;
        }
    }
}
