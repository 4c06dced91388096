/*
 * Declares a class with no members, so it provides nothing to callers.
 */
package com.ralderex.renrencupid.utils;

public class LanguageTool {

}
