package net.ralvono.tblib;

/**
 * Category names used to track usage of the app for statistical use.
 */
public class Tracking {
    /**
     * Category names passed to analytics events; changing them splits the reported statistics.
     */
    public final static String CATEGORY_SHARING = "sharing";
    public final static String CATEGORY_SEARCH = "search";
}
