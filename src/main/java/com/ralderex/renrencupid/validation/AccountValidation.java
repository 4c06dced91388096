/*
 * Checks account input text and returns 0 when it passes, else a string resource id for the error
 * message.
 */
package com.ralderex.renrencupid.validation;

import com.ralderex.renrencupid.R;

public class AccountValidation {
	
	public static int validatePhoneNumber(String text) {
		int id = R.string.code_invalid_phone_number;
		// Accepted phone numbers are exactly 11 digits and start with '1'.
		if (text.length() != 11 || text.charAt(0) != '1') 
			return id;
		for (int i=0; i<text.length(); i++) {
			if (!Character.isDigit(text.charAt(i))) return id;
		}
		return 0; // ok
	}

	public static int validateAge(String text) {
		return 0;
	}

	public static int validateHeight(String text) {
		return 0;
	}
}
