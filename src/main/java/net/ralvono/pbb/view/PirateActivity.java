/*
 * Host activity contract; fragments cast their activity to it to open torrents.
 */
package net.ralvono.pbb.view;

import net.ralvono.pbb.models.Torrent;

public interface PirateActivity {
    public void openTorrent(Torrent torrent);
    public void clearSearchViewFocus();
    public void setTorrentAvailable(boolean state);
    public boolean twoPanes();
}
