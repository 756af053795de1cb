/*
 * Draws each XMLNode of a JTree using one reused JLabel. The text comes from the node's TREE-NAME
 * attribute, else its ID, passed through NmsClientUtil.GetString. The icon comes from ICON-FILE
 * via a cache of resized images, and the enabled state comes from isEnabled. Because the same
 * label serves every row, each call sets colours, tooltip, icon and enabled state again rather
 * than relying on earlier values. Colours and the lazy-client flag are read once at construction,
 * while treeNodesLoaded, set through setTreeLoaded, switches off the loading colour for netmap
 * nodes.
 */
package com.adventnet.nms.tree;

import com.adventnet.nms.startclient.NmsPanel;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.XMLNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

// tree renderer implementation. called by the tree painting stuff

public class TreeRenderer extends JLabel implements TreeCellRenderer
{

        ImageIcon imgLeaf;
        JApplet  applet;
        /**
         * Maps an icon path, relative to the parent of the document base, to its resized icon;
         * filled on demand while rendering and ahead of time by addTreeIcon.
         */
        Hashtable imageHashTable = new Hashtable();
        private Color notInitedNode = NmsClientUtil.getTreeLoadingFGColor();
        private Color treefgColor   = NmsClientUtil.getTreeForegroundColor();
        private Color treebgColor   = NmsClientUtil.getTreeBackgroundColor();
        private boolean lazyClient = NmsClientUtil.isLazyClient();
	private boolean treeNodesLoaded = false;
	private String  loadingStr = NmsClientUtil.GetString("loading...");

        public TreeRenderer(JApplet applet)
        {
                this.applet = applet;
                
                setOpaque(true);
                setFont(NmsClientUtil.getFont("TREE"));
                imgLeaf = new ImageIcon(NmsClientUtil.getImage(applet.getDocumentBase()+"../images/redDot"+NmsClientUtil.getImageType()));
                // Cached under the same relative form as ICON-FILE values, so a node naming this
                // file reuses imgLeaf instead of loading it again.
                imageHashTable.put("images/redDot"+NmsClientUtil.getImageType(),imgLeaf);
        }


        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
                XMLNode node = (XMLNode) value;
                String nodeStr = (String) node.getAttribute("TREE-NAME");

                if(nodeStr!= null)
                        setText(NmsClientUtil.GetString(nodeStr));
                else
                        setText(NmsClientUtil.GetString((String) node.getAttribute("ID")));


                if (sel)
                {
                        setForeground(treebgColor);//colors swapped
                        setBackground(treefgColor);//colors swapped
                }
                else
                {
                        setBackground(treebgColor);
                        String nodeName = (String)node.getAttribute("ID");

                        // Only unselected netmap nodes get the loading colour, and only for a
                        // non-lazy client before setTreeLoaded(true); a node whose panel is found
                        // in the main panel list is drawn normally.
                        if (nodeName!=null && nodeName.endsWith("netmap") && !(lazyClient) && !treeNodesLoaded)
                        {  
                                // netmap panels not yet created are shown in the loading color
				NmsPanel nms= (NmsPanel)NmsClientUtil.getMainPanel().panelList.get(nodeName); 
                                if(nms == null )
                                {
                                        setForeground(notInitedNode);
                                }
                                else
                                {
                                        setForeground(treefgColor);
                                        setToolTipText(null);
                                }
                                                        
  			}
                        else
                        {
                                setForeground(treefgColor);
                                setToolTipText(null);
                        }
                }

                String devStr = (String)node.getAttribute("ICON-FILE");

                ImageIcon ic = null;
                if(devStr != null)
                {
                        Image img = null;

			ic = (ImageIcon)imageHashTable.get(devStr);
			// On a miss the icon is loaded and resized; any exception falls back to imgLeaf
			// without caching, so the load is tried again on the next repaint.
			if(ic == null)
			{
				ic = NmsClientUtil.getImageIcon(applet.getDocumentBase().toString()+"../"+devStr);
				try
				{
                                	ic.setImage(getResizedIcon(ic));
					imageHashTable.put(devStr,ic);
				}
                        	catch(Exception e)
                        	{
					ic = imgLeaf;
				}
			}
                }
                else
                        ic = imgLeaf;

                setIcon(ic);

                // Any value other than a case-insensitive false, including no attribute, enables
                // the label.
                if( "false".equalsIgnoreCase((String)node.getAttribute("isEnabled")))
                {
                        setEnabled(false);
                }
                else
                {
                        setEnabled(true);
                }

                setMinimumSize(getPreferredSize());
                updateUI();
                return this;

        }

        /**
         * Preloads an icon into the cache; a path already present is not reloaded, and load or
         * resize errors are dropped silently.
         */
        public void addTreeIcon(String fileName)
        {
		if(!imageHashTable.containsKey(fileName))
		{
			ImageIcon ic = null;
			try
			{
				ic = NmsClientUtil.getImageIcon(applet.getDocumentBase().toString()+"../"+fileName );
	                	if(ic !=  null)
        	                {
                	        	ic.setImage(getResizedIcon(ic));
                        	}
				imageHashTable.put(fileName,ic);
			}
			catch(Exception e)
			{
			}
		}
        }
	public void setTreeLoaded(boolean flag)
	{
		treeNodesLoaded = flag;
   	}
        /**
         * Images over 40 pixels in either dimension get each side clamped to 16 on its own, so
         * aspect ratio is not kept: 64x32 becomes 16x16 and 50x10 becomes 16x10, while 30x30 stays
         * as is.
         */
        private Image getResizedIcon(ImageIcon img)
        {
                Image tmpImg;
                Image ResizedImage = null;
                int h = img.getIconHeight();
                int w = img.getIconWidth();
                tmpImg = img.getImage();

                if ((h > 40) || (w > 40))
                {
                        w = (w > 16) ? 16 : w;
                        h = (h > 16) ? 16 : h;
                        ResizedImage = tmpImg.getScaledInstance(w,h,Image.SCALE_SMOOTH);
                }
                else
                {
                        ResizedImage = tmpImg;
                }
                return ResizedImage;
        }

        private String replace(String str, String pattern, char replace)
        {

                if (pattern == null)
                        return str;

                int s = -1;

                while( ( s = str.indexOf(pattern,(s+1) ))!= -1)
                {
                        StringBuffer result = new StringBuffer();
                        result.append(str.substring(0, s));
                        result.append(replace);
                        result.append( str.substring(s + pattern.length()) );
                        str = result.toString();
                }
                return str; 
        }

}
