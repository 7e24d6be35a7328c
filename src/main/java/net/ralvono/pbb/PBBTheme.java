package net.ralvono.pbb;

import android.content.Context;

/**
 * The themes a user can pick; id is the value stored in the "theme" preference.
 */
public enum PBBTheme {
	/**
	 * id is the value kept in the "theme" preference, so changing one no longer matches a value a
	 * user has already saved.
	 */
	PIRATE("pirate", R.style.Theme_PirateBayLight, R.string.theme_pirate),
	HOLO_LIGHT("hololight", R.style.Theme_PirateHoloLight, R.string.theme_holoLight),
	HOLO_DARK("holodark", R.style.Theme_PirateHoloDark, R.string.theme_holoDark);

	public interface OnThemeSelected {
		void onSelected(PBBTheme theme);
	}

	public final String id;
	public final int themeRes;
	private final int label;

	PBBTheme(String id, int themeRes, int label) {
		this.id = id;
		this.themeRes = themeRes;
		this.label = label;
	}

	/**
	 * Resolved on each call against the given context's resources, so the label follows that
	 * context's locale.
	 */
	public String label(Context context) {
		return context.getString(label);
	}
}
