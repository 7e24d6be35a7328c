/*
 * Builds PirateTorrentsFragment through a builder that stores a query and a result in its
 * arguments. During onCreate it gets its adapter, common helper and application, and copies those
 * arguments into fields. Once the list layout is created it binds the spinner bar, list spinner
 * and error text. When the view is destroyed it drops them again.
 */
package net.ralvono.pbb.view;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.ralvono.pbb.PirateApplication_;
import net.ralvono.pbb.PirateCommon_;
import net.ralvono.pbb.PirateTorrentAdapter_;
import net.ralvono.pbb.R;
import net.ralvono.pbb.models.TorrentResult;
import net.ralvono.pbb.models.query.TorrentQuery;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the beans and the "query" and "result" arguments when created, and binds the views once
 * the list layout exists.
 */
public final class PirateTorrentsFragment_
    extends PirateTorrentsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder and injectFragmentArguments_ share these keys, so a value put by query() or
     * result() is read back into the field of the same name.
     */
    public static final String QUERY_ARG = "query";
    public static final String RESULT_ARG = "result";

    /**
     * Collects this fragment's view listener while onCreate runs; onViewCreated notifies it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier routes the registration in init_ to this fragment's notifier.
        // Restoring it afterwards keeps later registrations out.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView and after onDestroyView there is no layout, so every lookup returns
        // null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates the layout; it is kept so findViewById can search within it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The fields are cleared after the view is destroyed, so the fragment holds no views of a
        // layout that no longer exists. They are bound again on the next onViewCreated.
        super.onDestroyView();
        contentView_ = null;
        spinnersBar = null;
        listSpinner = null;
        listError = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The adapter and helper are built with the host activity, so this relies on getActivity
        // being non-null during onCreate.
        mAdapter = PirateTorrentAdapter_.getInstance_(getActivity());
        common = PirateCommon_.getInstance_(getActivity());
        app = PirateApplication_.getInstance();
        // Arguments are copied before super.onCreate, so query and result are already set when
        // PirateTorrentsFragment.onCreate runs.
        injectFragmentArguments_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without arguments, or without a key, the matching field keeps its current value.
        if (args_ != null) {
            if (args_.containsKey(QUERY_ARG)) {
                query = ((TorrentQuery) args_.getSerializable(QUERY_ARG));
            }
            if (args_.containsKey(RESULT_ARG)) {
                result = ((TorrentResult) args_.getSerializable(RESULT_ARG));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment itself serves as HasViews here, so the lookups in onViewChanged search
        // contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        spinnersBar = hasViews.findViewById(R.id.spinners_bar);
        listSpinner = hasViews.findViewById(R.id.listSpinner);
        listError = ((TextView) hasViews.findViewById(R.id.listError));
        // The error view is optional; without it no text is set.
        if (listError != null) {
            // The string resource holds HTML, which Html.fromHtml turns into styled text for the
            // TextView.
            listError.setText(Html.fromHtml(getString(R.string.error_message)));
        }
    }

    public static PirateTorrentsFragment_.FragmentBuilder_ builder() {
        return new PirateTorrentsFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PirateTorrentsFragment_.FragmentBuilder_, PirateTorrentsFragment>
    {

        @Override
        public PirateTorrentsFragment build() {
            PirateTorrentsFragment_ fragment_ = new PirateTorrentsFragment_();
            // Every fragment built shares the builder's one args bundle, so values set before
            // build() come with it.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Calling query twice keeps only the last value, since it overwrites the same key.
         */
        public PirateTorrentsFragment_.FragmentBuilder_ query(TorrentQuery query) {
            args.putSerializable(QUERY_ARG, query);
            return this;
        }

        public PirateTorrentsFragment_.FragmentBuilder_ result(TorrentResult result) {
            args.putSerializable(RESULT_ARG, result);
            return this;
        }

    }

}
