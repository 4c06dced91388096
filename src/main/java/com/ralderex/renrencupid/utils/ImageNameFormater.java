/*
 * Builds an image name variant from a size code: 1 appends "_s", 2 appends "_m", and any other
 * value returns the name unchanged.
 */
package com.ralderex.renrencupid.utils;

public class ImageNameFormater {
  
  public static String format(int picSize, String name) {
    String fname;
    switch (picSize) {
        case 1:
            //small
            fname = name + "_s";
            break;
        case 2:
            //medium
            fname = name + "_m";
            break;
        default:
            fname = name;
            break;
    }
    return fname;
  }

}
