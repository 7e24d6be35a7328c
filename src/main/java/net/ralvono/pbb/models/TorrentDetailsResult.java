/*
 * Lets callers handle parsed details and failures through one type.
 */
package net.ralvono.pbb.models;

public interface TorrentDetailsResult {
	public boolean isSuccess();
	public TorrentDetailsError getError();
	public TorrentDetails get();
}
