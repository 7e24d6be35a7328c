/*
 * Scrapes a torrent's detail page, given as a parsed jsoup Document, into a title, language,
 * upload date, image URL, description and list of comments, all inside the constructor. Missing
 * parts fall back to an empty string, or to null for the date. Since the page is already parsed by
 * the time the object exists, it reports itself as a successful TorrentDetailsResult.
 */
package net.ralvono.pbb.models;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TorrentDetails implements TorrentDetailsResult, Serializable {
	public static class Comment implements Serializable {
		public final String author;
		public final String text;
		public final String date;

		public Comment(String author, String date, String text) {
			this.author = author;
			this.text = text;
			this.date = date;
		}
	}
	
	private static final long serialVersionUID = 8164848065800897745L;
	
	private static final SimpleDateFormat DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US);
	
	public List<Comment> comments = new ArrayList<Comment>();
	public final String title;
	public final Date uploaded;
	public final String image;
	public final String description;
	public final String lang;

	public TorrentDetails(Document html) {
		Preconditions.checkNotNull(html, "TorrentDetails created with a null document");
		String tempLang = "";
		String tempUploaded = "";
		// Each dt label is matched by its trimmed text, and the value is read from the element
		// right after it. A matching label with no following sibling would throw.
		Elements details  = html.select("#details > .col1 > dt,#details > .col2 > dt");  
		for (Element e : details) {
			if ("Spoken language(s):".equals(e.text().trim())) {
				tempLang = e.nextElementSibling().text();	
			} else if ("Uploaded:".equals(e.text().trim())) {
				tempUploaded = e.nextElementSibling().text();	
			}
		}

		//Parse the comments
		Elements comments  = html.select("#comments > div");
		for (Element comment : comments) {
			if (comment.select(".comment").size() == 0) {
				continue;
			}
			String commentAuthor = comment.select(".byline a").text();
			// The date is the raw HTML of the node right after the first byline link, so it can
			// include markup or surrounding whitespace. A div that has .comment but no byline link
			// throws here.
			String commentDate = comment.select(".byline a").first().nextSibling().outerHtml();
			String commentText = comment.select(".comment").text();
			this.comments.add(new Comment(commentAuthor, commentDate, commentText));
		}

		title = html.getElementById("title") != null ? html.getElementById("title").text() : "";
		lang = tempLang;
		Date tempUploadedDate = null;
		// An empty or unmatched string makes parse throw, and the exception is swallowed so
		// uploaded stays null.
		try {
			tempUploadedDate = DATEFORMAT.parse(tempUploaded);
		} catch(Exception e){
			//do nothing
		}
		uploaded = tempUploadedDate;
		image = html.select(".torpicture > img").attr("src");
		description = html.select("#details .nfo pre").first() != null ? html.select("#details .nfo pre").first().text() : "";
	}

	@Override
	public boolean isSuccess() {
		return true;
	}

	@Override
	public TorrentDetailsError getError() {
		return null;
	}

	@Override
	public TorrentDetails get() {
		return this;
	}
}
