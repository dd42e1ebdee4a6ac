package com.obvizo.v2;

public class CommonConstants {
    /** The app's own link scheme; a section link reads "bachataday://#!section=<id>&item=<id>". */
    public static final String DEEP_LINKING_CUSTOM_SCHEME = "bachataday://";
}
