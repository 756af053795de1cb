// Stand-in for the framework's interface of classes told of alert changes.
package com.adventnet.nms.alertdb;

import com.adventnet.nms.util.XMLNode;

public interface AlertListener {

    void listenAlert(AlertActionInformer informer);

    void update(XMLNode node);
}
