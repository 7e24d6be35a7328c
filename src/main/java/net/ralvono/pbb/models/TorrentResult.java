/*
 * Wraps either a list of torrents or a TorrentError, chosen by which constructor is used. The list
 * accessors delegate straight to the list.
 */
package net.ralvono.pbb.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TorrentResult implements Serializable {

	private static final long serialVersionUID = 20130101L;
	
	public enum TorrentError {
    	NETWORK_ERROR("Network error"), PARSE_ERROR("Parse error");
    	public String message;
    	private TorrentError(String message) {
    		this.message = message;
    	}
    }
	
    public List<Torrent> torrents;
    private TorrentError error;
    
    public TorrentResult(List<Torrent> torrents) {
        this.torrents = torrents;
    }

    /**
     * Leaves torrents null, so size(), get(), isEmpty() and getNames() throw on an error result;
     * check getError() first.
     */
    public TorrentResult(TorrentError error) {
        this.error = error;
    }

    public static TorrentResult empty() {
        return new TorrentResult(new ArrayList<Torrent>());
    }

    public Torrent get(int index) {
        return torrents.get(index);
    }

    public int size() {
        return torrents.size();
    }

    /**
     * Copies the names in list order, so index i matches get(i).
     */
    public String[] getNames() {
        String[] arrayOfNames = new String[torrents.size()];
        int i = 0;
        for (Torrent torrent : torrents) {
            arrayOfNames[i] = torrent.name;
            i++;
        }
        return arrayOfNames;
    }

    public boolean isEmpty() {
        return torrents.isEmpty();
    }

    public TorrentError getError() {
        return error;
    }

}
