// Stand-in for the framework's interface of user forms whose properties come in groups.
package com.adventnet.nms.util;

import java.util.Hashtable;

public interface GroupedDataFormCustomizer extends DataFormCustomizer {

    void setGroupFormProperties(Hashtable groups);

    void setGroupCustomViewFormProperties(Hashtable groups);
}
