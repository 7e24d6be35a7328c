package net.ralvono.pbb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.common.base.Strings;
import com.koushikdutta.ion.Ion;

import java.util.Date;

import net.ralvono.pbb.PirateApplication;
import net.ralvono.pbb.R;
import net.ralvono.pbb.Utils;
import net.ralvono.pbb.models.Torrent;
import net.ralvono.pbb.models.TorrentDetails;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;

@EView
public class DetailsCard extends RelativeLayout {

	private final Context context;

	@ViewById TextView detailsTitle;
	@ViewById ImageView detailsImage;
	@ViewById TextView detailsInfo;
	@ViewById TextView detailsSeeders;
	@ViewById TextView detailsLeechers;
	@ViewById TextView detailsUploader;

	@App PirateApplication app;

	Torrent torrent;

	public DetailsCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    li.inflate(R.layout.details_card, this, true);

		// Index 0 of the DetailsCard styleable sets the initial title; recycle right after
		// reading, since TypedArray instances are pooled.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DetailsCard);
		new AQuery(this)
				.id(R.id.details_title)
				.text(a.getString(0));
		a.recycle();
	}

	/**
	 * Returns an empty string for a null date, so the uploader line can still be built; otherwise
	 * uses the device's locale date format.
	 */
	private String format(Date d) {
		if (d != null) {
			java.text.DateFormat df = DateFormat.getDateFormat(getContext());
			return df.format(d);
		} else {
			return "";
		}
	}

	@Click(R.id.details_uploader)
	void openUser() {
		// An empty or missing uploader opens no user screen.
		if (torrent != null && torrent.uploader != null && !"".equals(torrent.uploader)) {
			UserActivity_.intent(context)
					.mUser(torrent.uploader)
					.start();
		}
	}

	public void setTorrent(Torrent t, TorrentDetails d) {
		torrent = t;

		if (t.name != null) detailsTitle.setText(t.name);
		detailsInfo.setText(Utils.join(" ", d.lang, t.size));
		detailsSeeders.setText("S:" + t.seeders);
		detailsLeechers.setText("L:" + t.leechers);
		// The uploader text is set as SPANNABLE so getText() below can be cast to Spannable and
		// styled in place; a plain buffer would fail that cast.
		// A null uploader is shown like an empty one.
		String uploader = Strings.nullToEmpty(t.uploader);
		detailsUploader.setText(Utils.join(" on ", "By " + uploader, format(d.uploaded)), TextView.BufferType.SPANNABLE);
		// underline and bold the uploader name that follows "By "
		Spannable s = (Spannable) (detailsUploader.getText());
		// Offset 3 is the length of "By ", so the span covers just the name: for uploader "bob" it
		// styles characters 3 to 6.
		s.setSpan(new UnderlineSpan(), 3, 3 + uploader.length(), 0);
		s.setSpan(new StyleSpan(Typeface.BOLD), 3, 3 + uploader.length(), 0);

		// The image value is joined to "http:" unchanged, so it has to begin with "//"; an empty
		// or null value leaves the placeholder-less view untouched.
		if (d.image != null && !"".equals(d.image)) {
			Ion.with(detailsImage)
					.placeholder(R.drawable.placeholder)
					.load("http:" + d.image);
		}

	}
}
