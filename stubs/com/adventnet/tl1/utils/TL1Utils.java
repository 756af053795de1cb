// Stand-in for the TL1 API's utilities: the locale and the search path of the TL1 beans' resources, kept as set.
package com.adventnet.tl1.utils;

import java.util.Locale;

public class TL1Utils {

    public static boolean INTERNATIONALIZE = false;

    static Locale locale = Locale.getDefault();
    static String searchPath;

    public static void setLocale(Locale locale) {
        TL1Utils.locale = locale;
    }

    public static void setSearchPath(String path) {
        searchPath = path;
    }
}
