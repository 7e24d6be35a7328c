/*
 * Holds one search-result row as plain public string fields plus an uploader credential level, and
 * derives a display name and a numeric id from them.
 */
package net.ralvono.pbb.models;

import android.util.Log;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Torrent implements Serializable {

	private static final long serialVersionUID = 671331264286576529L;

	public enum Creds{
        VIP,
        TRUSTED,
        HELPER,
        NONE
    }

    public String name;
    public String pageUrl;
    public String magnetLink;
    public String seeders;
    public String leechers;
    public String size;
    public String type;
    public Creds creds;
    public String uploader;
    public String uploaderUrl;
    private static Pattern pattern = Pattern.compile("\\d+");

    public Torrent(String name, String pageUrl, String magnetLink, String seeders, String leechers, String size,String type, Creds creds, String uploader,String uploaderUrl) {
        this.name = name;
        this.pageUrl = pageUrl;
        this.magnetLink = magnetLink;
        this.seeders = seeders;
        this.leechers = leechers;
        this.size = size;
        this.type = type;
        this.creds = creds;
        this.uploader = uploader;
        this.uploaderUrl = uploaderUrl;
    }

    /**
     * Removes every literal, case-sensitive occurrence of each tag but leaves the separators, so
     * "Show.S01E02.HDTV.XviD-LOL" becomes "Show.S01E02..". Throws if name is null.
     */
    public String cleanName(){
    	return name.replace("HDTV", "").replace("XviD-LOL", "").replace("DVDRIP", "").replace("DVDRip", "").replace("XviD-AMIABLE", "").replace("[eztv]", "").replace("BRRIP", "");
    }

    public String torrentId() {
    	Log.v("piratebay", "Search for a match in " +pageUrl);
		// Takes the first run of digits anywhere in pageUrl, so "/torrent/7788/x" gives "7788".
		// With no digits it returns null, and a null pageUrl throws.
		Matcher matcher = pattern.matcher(pageUrl);
        if (matcher.find()) {
        	return matcher.group();
        }
		return null;
	}
}
