/*
 * Lists every entry of PirateTops.TOPS as a checkable row and saves the chosen set through the
 * application. The enabled ids are copied from the application once, after injection; each toggle
 * edits that copy and saves it whole, while getView asks the application for each row's checked
 * state.
 */
package net.ralvono.pbb.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.HashSet;
import java.util.Set;

import net.ralvono.pbb.PirateApplication;
import net.ralvono.pbb.R;
import net.ralvono.pbb.models.PirateTops;
import net.ralvono.pbb.models.TorrentTops;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class TopsSettingsAdapter extends BaseAdapter {

    @RootContext
    Context context;

    @App
    PirateApplication app;

    /**
     * Snapshot taken in init and not refreshed by changes made elsewhere.
     */
    Set<String> enabledItems;

    @Override
    public int getCount() {
        return PirateTops.TOPS.size();
    }

    @Override
    public Object getItem(int position) {
        return PirateTops.TOPS.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        TorrentTops item = (TorrentTops) getItem(position);

        // Rows are recycled: a passed-in view is reused, and only its text and check state are
        // reset.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.tops_settings_item, null);
        }

        CheckedTextView checkbox = (CheckedTextView) row.findViewById(R.id.setting_checkbox);
        String text = row.getResources().getString(item.getName());
        if (item.is48h()) {
            text += " (48h)";
        }
        checkbox.setText(text);
        checkbox.setChecked(app.isActive(item));

        return row;
    }

    @AfterInject
    void init() {
        enabledItems = new HashSet<String>(app.activeTopsIds());
    }

    /**
     * Flips the check mark first, then reads it back: a row checked before the call ends unchecked
     * and its id is removed, otherwise the id is added. index must be a position in
     * PirateTops.TOPS.
     */
    public void toggleAndSave(int index, CheckedTextView text) {
        text.setChecked(!text.isChecked());

        if (text.isChecked()) {
            enabledItems.add(PirateTops.TOPS.get(index).getId());
        } else {
            enabledItems.remove(PirateTops.TOPS.get(index).getId());
        }

        app.saveTops(enabledItems);
    }
}
