package net.garrilio.engine.util;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.regex.Pattern;

/**
 * String helpers used by FileParse and HtmlUtil.
 */
public class Tools {
	/**
	 * Splits str on splitCode, taken literally. A null or blank str gives an empty list, and
	 * trailing empty fields are dropped, so "a=" split on "=" gives [a].
	 */
	public static LinkedList<String> splitToList(String str, String splitCode) {
		LinkedList<String> list = new LinkedList<String>();
		if (isNull(str)) {
			return list;
		}
		list.addAll(Arrays.asList(str.split(Pattern.quote(splitCode))));
		return list;
	}

	/**
	 * The same with "," as the split.
	 */
	public static LinkedList<String> splitToList(String str) {
		return splitToList(str, ",");
	}

	/**
	 * True for null or a string of only white space.
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}
}
