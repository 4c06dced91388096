/*
 * Treats a string as empty when it is null or has no characters.
 */
package com.ralderex.renrencupid.utils;

public class StringUtils {
	public static boolean isEmpty(String st){
		if(st == null || "".equals(st))
			return true;
		return false;
	}
}
