/*
 * Lists every tops entry as a checkable row and saves the checked ids to settings on each toggle.
 */
package net.ralvono.tblib.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.HashSet;
import java.util.Set;

import net.ralvono.tblib.R;
import net.ralvono.tblib.models.TorrentTops;

public class TopsSettingsAdapter extends BaseAdapter {

    private Context context;
    protected TorrentsSettings settings;
    Set<String> enabledItems;

    public TopsSettingsAdapter(Context context, TorrentsSettings settings) {
        this.context = context;
        this.settings = settings;

        // Copied into a HashSet because activeTopsIds returns an immutable set and toggles must
        // change it.
        this.enabledItems   = new HashSet<String>(this.settings.activeTopsIds());
    }

    public int getCount() {
        return settings.allTops().size();
    }

    public Object getItem(int position) {
        return settings.allTops().get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TorrentTops entry = settings.allTops().get(position);

        if (convertView == null) {

            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.tops_settings_item, null);
        }

        CheckedTextView name = (CheckedTextView)convertView.findViewById(R.id.setting_checkbox);
        name.setText(entry.getName());
        // Checked state comes from the stored setting on each bind, not from enabledItems.
        name.setChecked(settings.isActive(entry));

        return convertView;
    }

    public void toggleAndSave(int position, CheckedTextView view) {
        // The view is flipped first, and the branch reads its new state to add or remove the id.
        view.setChecked(!view.isChecked());

        if (view.isChecked())
            this.enabledItems.add(settings.allTops().get(position).getId());
        else
            this.enabledItems.remove(settings.allTops().get(position).getId());

        // Writes the whole set each time, replacing the previous setting.
        settings.saveTops(this.enabledItems);
    }
}
