/*
 * Subclass of DetailsCard that fills in its injected members. Construction stores the application
 * instance in app, and the first onFinishInflate looks up the card's child views by id into its
 * view fields. It also attaches an uploader click handler that calls openUser. build creates an
 * instance and calls onFinishInflate straight away, so the view fields are set before setTorrent,
 * which dereferences them, can be called.
 */
package net.ralvono.pbb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.ralvono.pbb.PirateApplication_;
import net.ralvono.pbb.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DetailsCard_ extends DetailsCard
    implements OnViewChangedListener
{

    /**
     * Makes onFinishInflate bind views only once, even if both build and the framework call it.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Holds the listeners registered in init_ and is told by onFinishInflate when the child views
     * can be looked up.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DetailsCard_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static DetailsCard build(Context context, AttributeSet attrs) {
        DetailsCard_ instance = new DetailsCard_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // The shared notifier is swapped for this instance's own only while registering, then
        // restored, so this card's listener never lands on another view's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PirateApplication_.getInstance();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // View.findViewById is final here, so the views are reached through a HasViews that
            // hands the lookup back to this view.
            onViewChangedNotifier_.notifyViewChanged(new HasViews() {
                @Override
                public View findViewById(int id) {
                    return DetailsCard_.this.findViewById(id);
                }
            });
        }
        // The parent's onFinishInflate runs after the fields are bound, so it already sees them
        // set.
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        detailsTitle = ((TextView) hasViews.findViewById(R.id.details_title));
        detailsSeeders = ((TextView) hasViews.findViewById(R.id.details_seeders));
        detailsLeechers = ((TextView) hasViews.findViewById(R.id.detailsLeechers));
        detailsImage = ((ImageView) hasViews.findViewById(R.id.details_image));
        detailsInfo = ((TextView) hasViews.findViewById(R.id.details_info));
        detailsUploader = ((TextView) hasViews.findViewById(R.id.details_uploader));
        // The uploader is looked up again to attach the click handler; if the layout lacks that
        // view, no handler is set and no error is raised.
        View view_details_uploader = hasViews.findViewById(R.id.details_uploader);
        if (view_details_uploader!= null) {
            view_details_uploader.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsCard_.this.openUser();
                }

            }
            );
        }
    }

}
