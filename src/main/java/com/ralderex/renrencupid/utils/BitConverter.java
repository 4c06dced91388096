package com.ralderex.renrencupid.utils;

import java.io.ByteArrayOutputStream;

public class BitConverter {
	/**
	 * Creates a byte array from the hexadecimal string. Each two characters
	 * make one byte, e.g. the string "DEADBEEF" is converted to
	 * the byte array {222,173,190,239}. Spaces between the pairs are skipped.
	 */
	public static byte[] fromHexString(final String s) {
		int len = s.length();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < len; i++) {
			char c = s.charAt(i);
			if (c != ' ') {
				int j = Character.digit(c, 16) << 4;
				i++;
				c = s.charAt(i);
				j += Character.digit(c, 16);
				out.write((byte) j);
			}
		}
		return out.toByteArray();
	}
	
	public static String toHexString(byte[] b, int start, int size) {
		StringBuilder sBuilder = new StringBuilder(); 
		
		for(int i = start; i < (start + size); i++) {
			String h = Integer.toHexString(b[i] & 0xFF);
			sBuilder.append((h.length() == 1) ? "0" + h : h);			
		}
		
		return sBuilder.toString().trim();
	}
}
