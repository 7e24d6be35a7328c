package net.ralvono.pbb.preferences;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;

import net.ralvono.pbb.R;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

/**
 * Lists every top with a checkbox; a tap toggles the top and saves the active set at once.
 */
@EActivity
public class TopsSettingsActivity extends ListActivity {

    @Bean TopsSettingsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.tops_selection);
        // adapter is injected by TopsSettingsActivity_ before this method runs, so it is non-null
        // here.
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Each row must contain R.id.setting_checkbox. A missing one hands null to the adapter.
        adapter.toggleAndSave(position, (CheckedTextView) v.findViewById(R.id.setting_checkbox));
    }
}
