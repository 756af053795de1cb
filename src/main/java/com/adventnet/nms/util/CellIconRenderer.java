/*
 * Renders table cells as labels. A CellData value supplies its own text, icon and colour; any
 * other value is shown as plain text without an icon. In getTableCellRendererComponent, an
 * unselected CellData cell gets its colour as background, and the colour is also remembered in
 * bColor, along with the selection colour in selColor. paint uses these to fill a coloured strip
 * behind the icon, and the selection colour to its right, before normal label painting. Icons
 * wider or taller than 20 pixels are scaled to 20x20 while painting.
 */
package com.adventnet.nms.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class CellIconRenderer extends JLabel implements TableCellRenderer {
	/**
	 * Strip colour for paint; it changes only when a CellData has a colour, so otherwise it keeps
	 * the last one set.
	 */
	private Color bColor = null;
	/**
	 * Selection background for paint, or null when the cell is not selected.
	 */
	private Color selColor = null;

	public CellIconRenderer() {
		super();
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		CellData cData = null;
		if(value instanceof CellData) {
			cData = (CellData)value;
			ImageIcon imgIcon = cData.getImgIcon();
			String val = cData.toString();
			setFont(table.getFont());
			setText(val);
			setIcon(imgIcon);
			Color cdColor = cData.getColor();
			if (isSelected){
				// The selected state ignores the cell's own colour for the background, but bColor
				// is still updated below.
				selColor = table.getSelectionBackground();
				setBackground(selColor);
				setForeground(table.getSelectionForeground());
			}
			else{
				selColor = null;
				setBackground(cdColor);
				setForeground(table.getForeground());
			}
			if(cdColor != null){ 
				setBColor(cdColor);
			}
		}
		else {
			// Clearing the icon makes paint skip the strip logic, so a stale bColor has no effect
			// on plain values.
			selColor = null;
			setFont(table.getFont());
			setText(value == null ? "" : value.toString());
			setIcon(null);
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		}

		return this;
	}
	public void setBColor(Color cColor){
		bColor = cColor;
	}

	public void paint(Graphics g){
		Icon icon = getIcon();
		// Without an icon, painting is the plain label's.
		if(icon == null){
			super.paint(g);
			return;
		}
		// The custom fill runs only when the label is not opaque; the constructor sets it opaque.
		if(bColor != null && !isOpaque()){ 
			int height = icon.getIconHeight();
			int width =  icon.getIconWidth();
			// The ImageIcon is scaled in place, so the shared CellData icon stays 20x20
			// afterwards; for example, a 32x16 icon becomes 20x20.
			if (width > 20 || height > 20){
				((ImageIcon)icon).setImage(((ImageIcon)icon).getImage().getScaledInstance(20,20,Image.SCALE_DEFAULT));
				width = 20;
				height = 20;
			}
			g.setColor(bColor);
			// Covers the icon plus the icon-text gap for the full height.
			g.fillRect(0,0,width+getIconTextGap(),getHeight());
			if(selColor != null) {
				g.setColor(selColor);
				// Paints from the icon's right edge to the label's full width in the selection
				// colour.
				g.fillRect(width,0,getWidth(),getHeight());
			}
			g.setColor(getForeground());
		}
		// The label then draws its icon and text over the filled areas.
		super.paint(g);
	}
}
