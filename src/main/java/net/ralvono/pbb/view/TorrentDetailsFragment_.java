/*
 * Builds TorrentDetailsFragment through a builder that stores a torrent and its details as
 * arguments. During onCreate it gets the application and common helper, and copies those arguments
 * into fields. After the details layout is created it binds the file list, comment list, main
 * panel and spinner. When the view goes away it clears them.
 */
package net.ralvono.pbb.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.ralvono.pbb.PirateApplication_;
import net.ralvono.pbb.PirateCommon_;
import net.ralvono.pbb.R;
import net.ralvono.pbb.models.Torrent;
import net.ralvono.pbb.models.TorrentDetails;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the beans and the "torrent" and "details" arguments when created, and binds the views
 * once the details layout exists.
 */
public final class TorrentDetailsFragment_
    extends TorrentDetailsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder methods and injectFragmentArguments_ share these keys, so torrent() and
     * details() fill the fields of the same names.
     */
    public static final String TORRENT_ARG = "torrent";
    public static final String DETAILS_ARG = "details";

    /**
     * This notifier only tells this fragment, and only when onViewCreated runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped so the registration in init_ reaches this fragment's notifier.
        // It is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null whenever no layout is held, before onCreateView or after onDestroyView.
     */
    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept as the root for later lookups; a null from the superclass
        // makes every lookup return null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // After the view is destroyed all four view fields drop to null. Code that uses them
        // between onDestroyView and the next onViewCreated must allow for that.
        super.onDestroyView();
        contentView_ = null;
        detailsFiles = null;
        detailsComments = null;
        detailMain = null;
        detailSpinner = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PirateApplication_.getInstance();
        // The helper uses the host activity, so getActivity must be non-null when onCreate runs.
        common = PirateCommon_.getInstance_(getActivity());
        // Arguments are copied before super.onCreate, so torrent and details are ready for
        // TorrentDetailsFragment.onCreate.
        injectFragmentArguments_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing bundle or key leaves the field untouched, for example details stays null when
        // the builder set only a torrent.
        if (args_ != null) {
            if (args_.containsKey(TORRENT_ARG)) {
                torrent = ((Torrent) args_.getSerializable(TORRENT_ARG));
            }
            if (args_.containsKey(DETAILS_ARG)) {
                details = ((TorrentDetails) args_.getSerializable(DETAILS_ARG));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is bound after the superclass handles onViewCreated, through this fragment's
        // own findViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids the layout lacks leave their fields null, and the casts require those two ids to be
        // LinearLayouts.
        detailsFiles = ((LinearLayout) hasViews.findViewById(R.id.details_files));
        detailsComments = ((LinearLayout) hasViews.findViewById(R.id.details_comments));
        detailMain = hasViews.findViewById(R.id.detailMain);
        detailSpinner = hasViews.findViewById(R.id.detailSpinner);
    }

    public static TorrentDetailsFragment_.FragmentBuilder_ builder() {
        return new TorrentDetailsFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<TorrentDetailsFragment_.FragmentBuilder_, TorrentDetailsFragment>
    {

        @Override
        public TorrentDetailsFragment build() {
            TorrentDetailsFragment_ fragment_ = new TorrentDetailsFragment_();
            // The fragment receives the builder's args bundle, so only values set before build()
            // are included.
            fragment_.setArguments(args);
            return fragment_;
        }

        public TorrentDetailsFragment_.FragmentBuilder_ torrent(Torrent torrent) {
            args.putSerializable(TORRENT_ARG, torrent);
            return this;
        }

        /**
         * Details go in as a Serializable argument, so TorrentDetails must stay Serializable.
         */
        public TorrentDetailsFragment_.FragmentBuilder_ details(TorrentDetails details) {
            args.putSerializable(DETAILS_ARG, details);
            return this;
        }

    }

}
