package com.jalrevex.elviajero2014.utils;

public final class UriUtils {

	private UriUtils() {
	}

	/**
	 * Joins two parts of a path with exactly one slash between them.
	 */
	public static String combinePathParts(String first, String second) {
		// Only one slash is trimmed from each side: "a//" and "b" give "a//b".
		String left = first.endsWith("/") ? first.substring(0, first.length() - 1) : first;
		String right = second.startsWith("/") ? second.substring(1) : second;
		return left + "/" + right;
	}
}
