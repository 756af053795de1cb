package com.adventnet.me.opmanager.client.map;

import com.adventnet.nms.mapui.MapApplet;

/**
 * The map panel of the client (conf/NmsPanels.conf): the framework's map panel.
 */
public class OpManagerMapApplet extends MapApplet {
}
