// Stand-in for the framework's event or alert filter: a name, criteria on the item's properties ("*" matches any text) and the actions run in order on a matching item.
package com.adventnet.nms.server;

import java.io.Serializable;
import java.util.Properties;

import com.adventnet.nms.eventdb.FilterAction;

public class FilterObject implements Serializable {

    public String filtername;
    public Properties criteria = new Properties();
    public FilterAction[] actions = new FilterAction[0];
}
