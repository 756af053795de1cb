// Stand-in for the framework's help viewer interface (the HELP_INVOKER class of conf/help.conf implements it).
package com.adventnet.nms.util;

public interface HelpUserClassInterface {

    void showHelpURL(String key, String url);
}
