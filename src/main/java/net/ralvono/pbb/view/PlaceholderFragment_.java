/*
 * When PlaceholderFragment gives no view of its own, inflates the placeholder layout into the
 * container.
 */
package net.ralvono.pbb.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.ralvono.pbb.R;

/**
 * Inflates the placeholder layout that PlaceholderFragment names.
 */
public final class PlaceholderFragment_
    extends PlaceholderFragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Only a null from the superclass leads to inflation. It does not attach to the container,
        // since the fragment manager adds the view itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.placeholder_fragment, container, false);
        }
        return contentView_;
    }

}
