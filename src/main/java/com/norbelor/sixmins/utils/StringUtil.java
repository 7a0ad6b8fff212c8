package com.norbelor.sixmins.utils;

public class StringUtil {

	/**
	 * Splits on the literal separator (not a pattern), e.g. "3,17,42" gives 3, 17 and 42.
	 */
	public static String[] split(String text, String separator) {
		return text.split(java.util.regex.Pattern.quote(separator));
	}

	// seconds as "mm:ss"
	public static String getStringforTime(int seconds) {
		return String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	// milliseconds as "mm:ss"
	public static String timeToString(int ms) {
		return getStringforTime(ms / 1000);
	}
}
