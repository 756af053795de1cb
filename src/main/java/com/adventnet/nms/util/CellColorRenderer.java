/*
 * Renders table cells coloured from a Vector of Color objects. Without an index array, the colour
 * is picked by column; with one, colorIndexes maps each row to a colour. An unselected cell uses
 * the colour as its background. A selected cell uses it as the foreground, in bold, on the table's
 * selection background. setValues swaps both inputs, and the next render uses them, since the same
 * label is reused for every cell.
 */
package com.adventnet.nms.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class CellColorRenderer extends JLabel implements TableCellRenderer,Serializable {
    protected static Border noFocusBorder;
    private Color unselectedForeground; 
    private Color unselectedBackground;
    /**
     * Colours read by position; each element must be a Color, or the casts below throw.
     */
    Vector colorArray = null; 
    /**
     * Row-to-colour map: colorIndexes[row] is a position in colorArray, and null switches to
     * per-column colouring.
     */
    int colorIndexes[] = null; 

    public CellColorRenderer(Vector colorObj)
    {
	super();
	setOpaque(true);
	colorArray = colorObj;  
	colorIndexes= null; 
        // noFocusBorder is static, so every construction through this constructor replaces the
        // shared border.
        noFocusBorder = new EmptyBorder(1, 2, 1, 2);
        setBorder(noFocusBorder);
    }
 
    public CellColorRenderer(Vector colorObj, int[] colorIndx)
    {
 	super(); 
	setOpaque(true);
	colorArray = colorObj;
	colorIndexes = colorIndx; 
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
    {
	if(isSelected)
	{
		if (colorIndexes == null){
		// In column mode, the column must be below colorArray.size(), or elementAt throws.
		super.setForeground((Color) colorArray.elementAt(column));
		} else 
		if ((row < colorIndexes.length) && (colorIndexes[row] < colorArray.size())) {
			super.setForeground((Color) colorArray.elementAt(colorIndexes[row]));
		} else 
		if (row == colorIndexes.length) {
			super.setForeground((Color) colorArray.elementAt(colorIndexes[row-1]));
		}
		super.setBackground(table.getSelectionBackground());
		setFont(table.getFont().deriveFont(Font.BOLD));
	}
	else
	{
		if (colorIndexes == null){
		super.setForeground(table.getForeground());	
		super.setBackground((Color) colorArray.elementAt(column));
		} else { 
		super.setForeground(table.getForeground());	
		if ((row < colorIndexes.length) && (colorIndexes[row] < colorArray.size())) {
			super.setBackground((Color) colorArray.elementAt(colorIndexes[row]));
		}
		else
		if (row == colorIndexes.length) {
		super.setBackground((Color) colorArray.elementAt(colorIndexes[row - 1]));
		}
		}
		setFont(table.getFont());
	}
        setValue(value);
	// Alignment and tooltip are set only in column mode; in row mode they keep their previous
	// values.
	if(colorIndexes == null){
	if(column != colorArray.size() - 1)
		setHorizontalAlignment(SwingConstants.CENTER);
	else
		setHorizontalAlignment(SwingConstants.LEFT);
	// The last column is never given a tooltip; other columns show their text as a tooltip once it
	// has three or more characters.
	if(column != colorArray.size() - 1 && getText().length() >= 3)
		setToolTipText(getText());
	else
		setToolTipText(null);
	}
	return this;
    }

    protected void setValue(Object value) 
    {
        setText((value == null) ? "" : value.toString());
    }

   /**
    * Replaces both inputs without checking that they fit; each later render reads the new values.
    */
   public void setValues(Vector colorArray, int[] colorIndexes)
   {
	this.colorArray = colorArray;
	this.colorIndexes = colorIndexes; 
   }
}
