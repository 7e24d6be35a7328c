/*
 * Declares the app's settings as typed keys in the default shared preferences, for
 * AndroidAnnotations to turn into the PiratePrefs_ accessor; each method name becomes the stored
 * key, and its annotation gives the value returned while nothing is stored under it.
 */
package net.ralvono.pbb.preferences;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.APPLICATION_DEFAULT)
public interface PiratePrefs {

    @DefaultBoolean(true)
    boolean enableHistory();

    @DefaultString("all")
    String defaultCategory();

    @DefaultBoolean(false)
    boolean nagOptOut();

    @DefaultString("pirate")
    String theme();

    /**
     * The default is one comma-separated string of ids, not a set, so readers must split it
     * themselves.
     */
    @DefaultString("all,101,200,300,400")
    String tops();

    @DefaultLong(0)
    long backgroundCheckRate();
    
    @DefaultLong(0)
    long premium();

    @DefaultInt(0)
    int premiumStatus();
    
    @DefaultBoolean(false)
    boolean registered();
    
    @DefaultInt(0)
    int usageCount();

    @DefaultString("http://thepiratebay.se")
    String baseUrl();

    @DefaultString("")
    String customUrl();

    @DefaultBoolean(false)
    boolean useCustom();

}
