package net.ralvono.pbb;

import net.ralvono.pbb.models.Torrent;

/**
 * Entries of the main screen's back history: a top list or an opened torrent.
 */
public class History {

	public enum HistoryType {
		TOP, TORRENT
	}

	/**
	 * getType gives the kind of entry, so callers can branch on it; TorrentItem always reports
	 * TORRENT.
	 */
	public static abstract class HistoryItem {
		public abstract HistoryType getType();
	}

	public static class TorrentItem extends HistoryItem {
		public final Torrent torrent;

		public TorrentItem(Torrent torrent) {
			this.torrent = torrent;
		}

		@Override
		public HistoryType getType() {
			return HistoryType.TORRENT;
		}
	}
}
