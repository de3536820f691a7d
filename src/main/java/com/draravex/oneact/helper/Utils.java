/*
 * Returns a StringBuffer copy of s in which the characters from start up to, but not including,
 * end are replaced by replacingString.
 */
package com.draravex.oneact.helper;

public class Utils {

    public static StringBuffer replaceLastEightDigit(String s, int start, int end, String replacingString) {
        StringBuffer buf = new StringBuffer(s);
        buf.replace(start, end, replacingString);


        return buf;

    }
}
