// Stand-in for the framework's map and tree popup menu.
package com.adventnet.nms.mapui;

import javax.swing.JPopupMenu;

public class CustomPopupMenu extends JPopupMenu {
}
