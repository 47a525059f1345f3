package com.elvano.bcore.utils;

public class StringUtil {
    /**
     * The text form of a value the game passed in; null stays null.
     */
    public static String toString(Object obj) {
        return obj == null ? null : String.valueOf(obj);
    }
}
