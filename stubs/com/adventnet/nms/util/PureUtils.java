// Stand-in for the framework's install-root holder.
package com.adventnet.nms.util;

import java.io.File;

public class PureUtils {

    public static String rootDir = "." + File.separator;
}
