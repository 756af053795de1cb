// Stand-in for the framework's symbol painter: a box in the colour of the object's status (conf/SeverityInfo.conf names) holding its icon (iconName, else its type's of conf/mapIcon.data), framed when selected, its label below (a line for each part of it between '&', as the product's labels are name&address).
package com.adventnet.nms.mapui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Hashtable;

import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsClientUtil;

public class MapSymbolRendererImpl implements MapSymbolRendererInterface {

    static final String[] NAMES = {"Critical", "Major", "Minor", "Warning", "Clear"};
    static final Color[] COLORS = {Color.red, Color.orange, Color.yellow, Color.cyan, Color.green};
    /** Each icon file named to its image, or to a Boolean when it cannot be read. */
    private static Hashtable icons = new Hashtable();

    /** The colour of a status; grey for one that has no name here. */
    public static Color getColor(int status) {
        String name = SeverityInfo.getInstance().getName(status);
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(name)) {
                return COLORS[i];
            }
        }
        return Color.gray;
    }

    public void paint(Graphics g, MapSymbolComponent s) {
        g.setColor(getColor(s.getStatus()));
        g.fillRect(s.x, s.y, s.width, s.height);
        String iconName = s.getProperty("iconName");
        Hashtable ofType = s.getType() == null || NmsClientUtil.mapIconDataReader == null ? null : NmsClientUtil.mapIconDataReader.getPropertiesForType(s.getType());
        if ((iconName == null || iconName.equals("null")) && ofType != null) {
            iconName = (String) ofType.get("iconName");
        }
        Image icon = getIcon(iconName);
        if (icon != null) {
            g.drawImage(icon, s.x + 4, s.y + 4, s.width - 8, s.height - 8, null);
        }
        g.setColor(s.getSelected() ? Color.blue : Color.black);
        g.drawRect(s.x, s.y, s.width, s.height);
        if (s.getSelected()) {
            g.drawRect(s.x - 2, s.y - 2, s.width + 4, s.height + 4);
        }
        String[] lines = (s.getLabel() == null ? "" : s.getLabel()).split("&");
        FontMetrics fm = g.getFontMetrics();
        g.setColor(Color.black);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], s.x + (s.width - fm.stringWidth(lines[i])) / 2, s.y + s.height + fm.getAscent() + 2 + i * fm.getHeight());
        }
    }

    /** The image of an icon file of images/ (on the web server), read once; null for none ("null"). */
    static Image getIcon(String name) {
        if (name == null || name.equals("null")) {
            return null;
        }
        if (!icons.containsKey(name)) {
            Image image = NmsClientUtil.getImage(NmsClientUtil.applet.getDocumentBase() + "../images/" + name);
            icons.put(name, image == null ? (Object) Boolean.FALSE : image);
        }
        return icons.get(name) instanceof Image ? (Image) icons.get(name) : null;
    }
}
