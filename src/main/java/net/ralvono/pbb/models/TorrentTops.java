package net.ralvono.pbb.models;

import java.io.Serializable;

/**
 * One browsable top list: the site's category code, its title string and a dark and a light icon.
 * Each top has a 48 hours variant whose id is the base id prefixed by "48h".
 */
public class TorrentTops implements Serializable {

	/**
	 * Instances are put in saved state Bundles by MainActivity_, so the serialized form must stay
	 * readable when fields change.
	 */
	private static final long serialVersionUID = 4813376120587124127L;

	private static final String PREFIX_48H = "48h";

	private final String id;
	private final int name;
	private final int image;
	private final int imageLight;

	public TorrentTops(String id, int name, int image, int imageLight) {
		this.id = id;
		this.name = name;
		this.image = image;
		this.imageLight = imageLight;
	}

	/**
	 * The same top restricted to the last 48 hours, e.g. "all" gives "48hall".
	 */
	public TorrentTops fortyEight() {
		// Adds the prefix again on a 48h top, e.g. "48hall" gives "48h48hall".
		return new TorrentTops(PREFIX_48H + id, name, image, imageLight);
	}

	public String getId() {
		return id;
	}

	public int getName() {
		return name;
	}

	public int getImage(boolean light) {
		return light ? imageLight : image;
	}

	public boolean is48h() {
		return id.startsWith(PREFIX_48H);
	}

	@Override
	public boolean equals(Object o) {
		// Only id counts, so a top and its 48h variant differ, while two tops with the same id but
		// different icons are equal.
		return o instanceof TorrentTops && id.equals(((TorrentTops) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return "TorrentTops(" + id + ")";
	}
}
