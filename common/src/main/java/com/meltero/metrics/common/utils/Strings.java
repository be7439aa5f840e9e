/*
 * Tells whether a string is null or has no characters.
 */
package com.meltero.metrics.common.utils;

public class Strings {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
