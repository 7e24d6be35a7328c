/*
 * Static helpers that each build a fresh map of string parameters and log it to FlurryAgent under
 * an event name.
 */
package net.ralvono.pbb;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Statistics {

	public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

	private static final String NAG_RESPONSE = "nagResponse";

	private static final String THEME = "theme";

	public enum ActionSource {
		CONTEXT, ACTIONBAR, SLIDEMENU
	}

	/**
	 * The event name is "action_" plus the action, so "share" from the action bar logs
	 * "action_share" with source "ACTIONBAR"; a null source throws.
	 */
	public static void logAction(String action, ActionSource source) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("source", source.toString());
		FlurryAgent.logEvent("action_" + action, params);
	}

	/**
	 * Both flags are boxed, so a null argument throws NullPointerException before any event is
	 * logged.
	 */
	public static void logNagResponse(Boolean goToStore, Boolean dontShowAgain) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("goToStore", goToStore.toString());
		params.put("dontShowAgain", dontShowAgain.toString());
		FlurryAgent.logEvent(NAG_RESPONSE, params);
	}

	public static void logThemeChange(String themeId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("themeId", themeId);
		FlurryAgent.logEvent(THEME, params);
	}
}
