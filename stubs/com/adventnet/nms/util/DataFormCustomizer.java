// Stand-in for the framework's interface of user forms shown by the client.
package com.adventnet.nms.util;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JFrame;

import com.adventnet.nms.startclient.NmsPanel;

public interface DataFormCustomizer {

    void setParentPanel(NmsPanel panel);

    void setParentFrame(JFrame frame);

    void setFormName(String name);

    void setFormProperties(Vector props);

    void setCustomViewProperties(Vector props);

    void addPropertyChangeListener(PropertyChangeListener listener);

    Component getCustomizer();

    /** The form's properties (FormObject) as the user left them. */
    Vector getFormProperties();
}
