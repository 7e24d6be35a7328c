/*
 * Holds one search result, with counts and size kept as the text they were read as; serializable.
 */
package net.ralvono.tblib.models;

import java.io.Serializable;

public class Torrent implements Serializable {

    public String seeders;
    public String leechers;
    public String size;
    public String magnetLink;
    public String name;
    public String pageUrl;
    public String type;
    public Creds  creds;

    private static final long serialVersionUID = 671331264286576529L;

    public Torrent(String name, String page, String magnet, String seeds, String leechers, String size, String type, Creds creds) {
        this.name = name;
        this.pageUrl = page;
        this.magnetLink = magnet;
        this.seeders = seeds;
        this.leechers = leechers;
        this.size = size;
        this.type = type;
        this.creds = creds;
    }

    /**
     * Removes listed tags, case-sensitively, leaving their spaces: "Show S01E01 HDTV XviD-LOL"
     * becomes "Show S01E01  " after HDTV and then XviD-LOL are dropped.
     */
    public String cleanName() {
        return this.name
                .replace("HDTV", "")
                .replace("XviD-LOL", "")
                .replace("DVDRIP", "")
                .replace("DVDRip", "")
                .replace("XviD-AMIABLE", "")
                .replace("[eztv]", "")
                .replace("BRRIP", "");
    }

    /**
     * Creds is stored per torrent; this file does nothing with it.
     */
    public static enum Creds {
        VIP, TRUSTED, HELPER, NONE
    }
}
