/*
 * Null-safe string tests: whitespace-only counts as empty, and any "<letter…>" tag, even across
 * lines, counts as HTML.
 */
package com.tms.sdk.common.util;

public class StringUtil {
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isHtml(String str) {
		return str != null && str.matches("(?s).*<\\s*[a-zA-Z][^>]*>.*");
	}
}
