/*
 * Failed result that carries a TorrentError instead of details.
 */
package net.ralvono.pbb.models;

public class TorrentDetailsError implements TorrentDetailsResult {

	public final TorrentResult.TorrentError error;
	
	public TorrentDetailsError(TorrentResult.TorrentError error) {
		this.error = error;
	}

	@Override
	public boolean isSuccess() {
		return false;
	}

	@Override
	public TorrentDetailsError getError() {
		return this;
	}

	@Override
	public TorrentDetails get() {
		// Throws with the enum name, for example "Error: PARSE_ERROR", so check isSuccess() first.
		throw new RuntimeException("Error: " + getError().error);
	}

}
