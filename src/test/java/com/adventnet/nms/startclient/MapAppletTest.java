package com.adventnet.nms.startclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.mapui.EditableMap;
import com.adventnet.nms.mapui.MapApplet;
import com.adventnet.nms.mapui.MapSymbolComponent;
import com.adventnet.nms.mapui.MapSymbolRendererImpl;

/** The map panel of the client started the README way, on the maps of the server's map database. */
public class MapAppletTest {

    MapApplet map;
    String device;

    @Before
    public void openTheMap() throws Exception {
        ClientStartTest.startClient();
        device = "mapdev" + System.nanoTime();
        TopoTestSupport.add(new OpManagerObject(), device, "type=Linux;category=Server;displayName=mapdev;ipAddress=10.5.1.1;status=1");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ClientStartTest.mp.changePanel("ipnet.netmap");
            }
        });
        map = (MapApplet) ClientStartTest.mp.panelList.get("ipnet.netmap");
        command("Refresh");
        ClientStartTest.until(new Callable() {
            public Object call() {
                return Boolean.valueOf(map.getModel().getSymbolByName(device) != null);
            }
        });
    }

    private void command(final String command) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                map.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
            }
        });
    }

    @Test
    public void theMapShowsTheDeviceInItsStatusColour() throws Exception {
        final MapSymbolComponent symbol = map.getModel().getSymbolByName(device);
        assertEquals("mapdev&10.5.1.1", symbol.getLabel());
        final EditableMap emap = (EditableMap) ClientStartTest.find(map, EditableMap.class);
        final BufferedImage image = new BufferedImage(emap.basicMap.getWidth(), emap.basicMap.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                emap.setupScrollBars();
                emap.eastScroll.setValue(symbol.y - 10);
                emap.southScroll.setValue(symbol.x - 10);
                emap.basicMap.paint(image.getGraphics());
            }
        });
        assertEquals(MapSymbolRendererImpl.getColor(1).getRGB(), image.getRGB(symbol.x - emap.southScroll.getValue() + symbol.width / 2, symbol.y - emap.eastScroll.getValue() + symbol.height / 2));
    }
}
