package net.ralvono.pbb;

import com.google.common.base.Function;
import com.google.common.base.Joiner;

/**
 * Small helpers shared by the views.
 */
public class Utils {

	/**
	 * Joins the parts that are neither null nor empty, e.g. join(" ", "", "1 GiB") gives "1 GiB".
	 */
	public static String join(String separator, String... parts) {
		StringBuilder kept = new StringBuilder();
		for (String part : parts) {
			// Null and empty parts are dropped, and the separator goes only between kept parts. An
			// all-empty call gives an empty string, with no stray separators.
			if (part != null && !"".equals(part)) {
				if (kept.length() > 0) {
					kept.append(separator);
				}
				kept.append(part);
			}
		}
		return kept.toString();
	}

	/**
	 * True when the predicate holds for at least one item.
	 */
	public static <T> boolean exists(Iterable<T> items, Function<T, Boolean> predicate) {
		for (T item : items) {
			// A null predicate result counts as false instead of failing on unboxing. The loop
			// stops at the first match, and an empty iterable gives false.
			if (Boolean.TRUE.equals(predicate.apply(item))) {
				return true;
			}
		}
		return false;
	}
}
