/*
 * Immutable pair of a file name and its size text.
 */
package net.ralvono.pbb.models;

public class TorrentFile {
	public final String filename;
	public final String size;

	public TorrentFile(String filename, String size) {
		this.filename = filename;
		this.size = size;
	}
}
