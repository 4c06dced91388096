/*
 * Sends text to the validator picked by a ValidationType code; NAME and unlisted codes return 0,
 * meaning no error.
 */
package com.ralderex.renrencupid.validation;

public class InputValidation {
	public static int validate(String text, int dataType) {
		int code = 0;
		
		switch (dataType) {
		case ValidationType.NAME :
			break;
		case ValidationType.AGE :
			code = AccountValidation.validateAge(text);
			break;
		case ValidationType.HEIGHT :
			code = AccountValidation.validateHeight(text);
			break;
		default :
			break;
		}
		
		return code;
	} 
}
