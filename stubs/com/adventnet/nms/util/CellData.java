// Stand-in for the framework's table cell value: an icon, a text and a colour.
package com.adventnet.nms.util;

import java.awt.Color;

import javax.swing.ImageIcon;

public class CellData {

    private ImageIcon icon;
    private String text;
    private Color color;

    public CellData(ImageIcon icon, String text, Color color) {
        this.icon = icon;
        this.text = text;
        this.color = color;
    }

    public ImageIcon getImgIcon() {
        return icon;
    }

    public Color getColor() {
        return color;
    }

    public String toString() {
        return text;
    }
}
