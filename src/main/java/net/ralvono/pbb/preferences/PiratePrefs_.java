/*
 * Gives typed read and write access to the keys declared in PiratePrefs, all backed by the
 * application's default SharedPreferences. Each getter returns a field object bound to a key
 * string and a fallback, and reads go through that object. Writes go through the editor from
 * edit(), whose methods return field editors that chain back to the editor. SettingsActivity
 * compares these same key strings in its change listener, so they must stay identical in both
 * places.
 */
package net.ralvono.pbb.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class PiratePrefs_
    extends SharedPreferencesHelper
{

    private Context context_;

    /**
     * Uses the context's default shared preferences, the same store a preference screen writes to
     * by default, so values set in the settings UI show up here.
     */
    public PiratePrefs_(Context context) {
        super(PreferenceManager.getDefaultSharedPreferences(context) );
        context_= context;
    }

    /**
     * A new wrapper is built on every call; it holds no value itself, and each read goes to the
     * store.
     */
    public BooleanPrefField enableHistory() {
        return booleanField("enableHistory", true);
    }

    public StringPrefField defaultCategory() {
        return stringField("defaultCategory", "all");
    }

    public BooleanPrefField nagOptOut() {
        return booleanField("nagOptOut", false);
    }

    public StringPrefField theme() {
        return stringField("theme", "pirate");
    }

    public StringPrefField tops() {
        return stringField("tops", "all,101,200,300,400");
    }

    /**
     * Stored as a long; a missing key reads as zero.
     */
    public LongPrefField backgroundCheckRate() {
        return longField("backgroundCheckRate", 0L);
    }

    public LongPrefField premium() {
        return longField("premium", 0L);
    }

    public IntPrefField premiumStatus() {
        return intField("premiumStatus", 0);
    }
    
    public BooleanPrefField registered() {
        return booleanField("registered", false);
    }

    public IntPrefField usageCount() {
        return intField("usageCount", 0);
    }

    /**
     * The fallback applies only while no value is stored under the key.
     */
    public StringPrefField baseUrl() {
        return stringField("baseUrl", "http://thepiratebay.se");
    }

    /**
     * Callers can pass their own fallback through getOr instead of this default, as
     * SettingsActivity does for its summary.
     */
    public StringPrefField customUrl() {
        return stringField("customUrl", "");
    }

    public BooleanPrefField useCustom() {
        return booleanField("useCustom", false);
    }

    /**
     * Each call returns a fresh editor over the same store; nothing is written until that editor
     * is applied.
     */
    public PiratePrefsEditor_ edit() {
        return new PiratePrefsEditor_(getSharedPreferences());
    }

    /**
     * Field methods here take only the key, since defaults matter only on reads; the generic
     * parameter lets each put return this editor for chaining, as in
     * edit().useCustom().put(true).customUrl().put(url).apply().
     */
    public static final class PiratePrefsEditor_
        extends EditorHelper<PiratePrefsEditor_>
    {


        /**
         * Package-private, so editors are obtained through edit() rather than built directly.
         */
        PiratePrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<PiratePrefsEditor_> enableHistory() {
            return booleanField("enableHistory");
        }

        public StringPrefEditorField<PiratePrefsEditor_> defaultCategory() {
            return stringField("defaultCategory");
        }

        public BooleanPrefEditorField<PiratePrefsEditor_> nagOptOut() {
            return booleanField("nagOptOut");
        }

        public StringPrefEditorField<PiratePrefsEditor_> theme() {
            return stringField("theme");
        }

        public StringPrefEditorField<PiratePrefsEditor_> tops() {
            return stringField("tops");
        }

        public LongPrefEditorField<PiratePrefsEditor_> backgroundCheckRate() {
            return longField("backgroundCheckRate");
        }

        public LongPrefEditorField<PiratePrefsEditor_> premium() {
            return longField("premium");
        }

        public IntPrefEditorField<PiratePrefsEditor_> premiumStatus() {
            return intField("premiumStatus");
        }

        public BooleanPrefEditorField<PiratePrefsEditor_> registered() {
            return booleanField("registered");
        }

        public IntPrefEditorField<PiratePrefsEditor_> usageCount() {
            return intField("usageCount");
        }

        public StringPrefEditorField<PiratePrefsEditor_> baseUrl() {
            return stringField("baseUrl");
        }

        public StringPrefEditorField<PiratePrefsEditor_> customUrl() {
            return stringField("customUrl");
        }

        public BooleanPrefEditorField<PiratePrefsEditor_> useCustom() {
            return booleanField("useCustom");
        }

    }

}
