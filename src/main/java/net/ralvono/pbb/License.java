package net.ralvono.pbb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import net.ralvono.pbb.preferences.PBBSettings;

public class License extends BroadcastReceiver
{
    /** Description of the callback interface */
    public interface LicenseCheckObserver {
        /** Callback will receive value TRUE if the license is valid, FALSE otherwise */
        void onLicenseResult(boolean result);
    }

    static public void check(Context ctxt)
    {
        //Check signatures to see if the key has been Installed

        Log.v("pirate", "Check  licence...");
        int retval = ctxt.getPackageManager().checkSignatures("net.ralvono.pbb", "net.ralvono.pbbkey");
        if (retval != PackageManager.SIGNATURE_MATCH) {
            //This is a FREE version
            PBBSettings settings = new PBBSettings(ctxt);
            settings.setPremium(false);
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
        PBBSettings settings = new PBBSettings(ctxt);

        //get the result of the key check
        Log.v("pirate", "OK, we got: " + intent.getExtras().getInt("licenseresult"));
        switch (intent.getExtras().getInt("licenseresult"))
        {
            case 0: //LICENSED
                settings.setPremium(true);
                break;

            case 1: //NOT LICENSED
            case 2: //RETRY
                if(!settings.getPremium())
                    settings.setPremium(false);
                break;

            default:
                //Silent mode (keep the last state)
                break;
        }
    }
}
