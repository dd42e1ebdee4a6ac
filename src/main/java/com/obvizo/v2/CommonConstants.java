/*
 * Holds the custom link scheme that every internal link must start with.
 */
package com.obvizo.v2;

public class CommonConstants {
    /** The app's link scheme, as in "bachataday://#!section=<id>&item=<id>". */
    public static final String DEEP_LINKING_CUSTOM_SCHEME = "bachataday://";
}
