/*
 * Shows the preference screen and keeps its summaries and category choices in step with stored
 * values. onCreate loads the screen, wires the category and history entries to their actions and
 * fills the default-category list from the application's active tops. onStart refreshes that list
 * and registers for preference changes, and onStop unregisters. While registered, changes to the
 * tops, default category, base URL or custom URL keys update the matching list or summary.
 */
package net.ralvono.pbb.preferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.SearchRecentSuggestions;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.List;

import net.ralvono.pbb.PirateApplication;
import net.ralvono.pbb.PirateSuggestions;
import net.ralvono.pbb.R;
import net.ralvono.pbb.Statistics;
import net.ralvono.pbb.models.TorrentTops;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity
public class SettingsActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Filled in by the AndroidAnnotations-generated subclass, which is the class that must be
     * started for these fields to be set.
     */
    @Pref PiratePrefs_ prefs;

    @App PirateApplication app;

    @StringRes(R.string.pref_baseurl_summary) String baseUrlSummary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findPreference call, since those return null until the screen is
        // loaded.
        addPreferencesFromResource(R.xml.preferences);

        // Returning true marks the click as handled, so no default action follows.
        findPreference("category").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openCategories();
                return true;
            }
        });

        findPreference("clearHistory").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                clearHistory();
                return true;
            }
        });

        refreshCategoriesList();
        findPreference("defaultCategory").setSummary(app.getDefaultCategory().getName());

        // Shows the base URL summary text only while no custom URL is stored; the base URL entry's
        // own summary is set only when that key changes.
        findPreference("customUrl").setSummary(prefs.customUrl().getOr(baseUrlSummary));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home button closes this screen instead of navigating up.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openCategories() {
        TopsSettingsActivity_.intent(this).start();
    }

    private void clearHistory() {
    	final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    	alertDialog.setTitle(R.string.pref_clearHistory_title);
    	alertDialog.setMessage(getString(R.string.pref_clearHistory));
    	// The neutral button only closes the dialog and leaves the history intact.
    	alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.pref_clearHistory_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
    	alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.pref_clearHistory_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	// Authority and mode must match the suggestions provider's declaration,
                    	// or nothing is cleared.
                    	SearchRecentSuggestions suggestions = new SearchRecentSuggestions(SettingsActivity.this, PirateSuggestions.AUTHORITY, PirateSuggestions.MODE);
                    	suggestions.clearHistory();
                    }
                });
        alertDialog.show();
    }

    /**
     * Rebuilds the default-category choices from the application's active tops: each id becomes a
     * stored value, and each name, a string resource id, is resolved into display text.
     * Lists.transform returns lazy views, so the mapping functions run when toArray copies them
     * out. Both arrays come from the same list in the same order, which keeps each value aligned
     * with its label.
     */
    private void refreshCategoriesList() {
        ListPreference defaultCategory = (ListPreference)findPreference("defaultCategory");
        List<TorrentTops> categories = app.activeTops();
        List<String> entryValues = Lists.transform(categories, new Function<TorrentTops, String>() {
            @Override
            public String apply(TorrentTops input) {
                return input.getId();
            }
        });
        List<CharSequence> entries = Lists.transform(categories, new Function<TorrentTops, CharSequence>() {
            @Override
            public CharSequence apply(TorrentTops input) {
                return getText(input.getName());
            }
        });
        defaultCategory.setEntryValues(entryValues.toArray(new String[entryValues.size()]));
        defaultCategory.setEntries(entries.toArray(new CharSequence[entries.size()]));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opens an analytics session that onStop closes, so the two calls must stay paired.
        FlurryAgent.onStartSession(this, Statistics.FLURRY_KEY);
        // Changes made while this screen is stopped, such as on the tops screen started from here,
        // reach no listener, so the list is rebuilt on every start.
        refreshCategoriesList();
        app.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        app.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The checks are separate ifs, but each event carries one key, so at most one branch runs
        // per call.
        if ("tops".equals(key)) {
            refreshCategoriesList();
        }
        if ("defaultCategory".equals(key)) {
            findPreference("defaultCategory").setSummary(app.getDefaultCategory().getName());
        }
        if ("baseUrl".equals(key)) {
            findPreference("baseUrl").setSummary(prefs.baseUrl().get());
        }
        if ("customUrl".equals(key)) {
            findPreference("customUrl").setSummary(prefs.customUrl().get());
        }
    }
}
