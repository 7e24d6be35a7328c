/*
 * Fragment with no behaviour of its own; it only shows the placeholder_fragment layout.
 */
package net.ralvono.pbb.view;

import android.app.Fragment;

import net.ralvono.pbb.R;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.placeholder_fragment)
public class PlaceholderFragment extends Fragment {
}
