/*
 * Keeps the enabled tops as one comma-separated id string under "tops" in the default shared
 * preferences. Subclasses supply the full list and the default string. Reads split that string,
 * saveTops joins it, and activeTops filters the full list by it.
 */
package net.ralvono.tblib.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.ralvono.tblib.models.TorrentTops;

public abstract class TorrentsSettings {
    public static final String TOPS_SETTING = "tops";
    protected SharedPreferences preferences;

    public TorrentsSettings(Context c) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(c);
    }

    abstract public List<TorrentTops>   allTops();
    abstract public String defaultTops();

    public Set<String> activeTopsIds() {
        // Example: a stored "a,b" gives {a, b}; with nothing stored, defaultTops is split instead,
        // and repeated ids collapse.
        return ImmutableSet.copyOf(preferences.getString(TorrentsSettings.TOPS_SETTING,
                defaultTops()).split(","));
    }

    public SharedPreferences getPrefs() {
        return preferences;
    }

    public void saveTops(Collection<String> enabledItems) {
        // Order follows the collection's iteration order, which a HashSet does not fix.
        String  newSetting = Joiner.on(",").join(enabledItems);

        // commit the comma-joined ids to the editor
        SharedPreferences.Editor setEd = preferences.edit();
        setEd.putString(TorrentsSettings.TOPS_SETTING, newSetting);
        // commit writes synchronously on the calling thread.
        setEd.commit();
    }

    public boolean isActive(TorrentTops entry) {
        return activeTopsIds().contains(entry.getId());
    }

    public List<TorrentTops> activeTops() {
        final Set<String>ids = activeTopsIds();
        // Keeps allTops order, skips stored ids missing from it, and returns an immutable copy.
        return ImmutableList.copyOf(
                Collections2.filter(allTops(), new Predicate<TorrentTops>() {
                        public boolean apply(TorrentTops top) { return ids.contains(top.getId()); }
                })
        );
    }
}
