/*
 * Carries either a list of torrents or an error, never both, since each constructor sets only one.
 */
package net.ralvono.tblib.models;

import java.util.ArrayList;
import java.util.List;

public class TorrentResult {

    public List<Torrent> torrents;
    private TorrentError error;

    public enum TorrentError {
        NETWORK_ERROR("Network error"),
        PARSE_ERROR("Parse error");

        public String message;

        TorrentError(String m) {message=m;};
    }

    public TorrentResult(List<Torrent> t) {
        torrents = t;
    }
    public TorrentResult(TorrentError error) {
        this.error = error;
    }

    /**
     * Call only on a successful result, as the error constructor leaves torrents null; the same
     * holds for size and get.
     */
    public String[] getNames() {
        String[] allnames = new String[torrents.size()];

        int i = 0;
        for(Torrent t : torrents) {
            allnames[i++] = t.name;
        }

        return allnames;
    }
    
    public int size(){
        return torrents.size();
    }
    public Torrent get(int i){
        return torrents.get(i);
    }
    /**
     * Null means success; the adapter branches on this.
     */
    public TorrentError getError() {
        return error;
    }

    public static TorrentResult empty() {
        return new TorrentResult(new ArrayList<Torrent>());
    }
}
