/*
 * Integer codes naming input fields, matched by InputValidation.validate to choose a validator.
 */
package com.ralderex.renrencupid.validation;

public class ValidationType {
	public static final int NAME = 1;
	public static final int AGE = 2;
	public static final int HEIGHT = 3;
	public static final int GRADUATE = 4;
	public static final int WEIGHT = 5;
	public static final int COMPANY = 6;
}
