package com.adventnet.nms.tree;

import com.adventnet.nms.util.XMLNode;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Provides tree model implementation of XML structure used in XMLNode.
 * The basic tree model implementation
 */
public class XMLTreeModel implements TreeModel
{
  protected XMLNode rootNode;

  /** Listeners that are interested in the event. */
  protected EventListenerList listenerList = new EventListenerList();

  /**
   * Constructs a model with the specified root node.
   * @param root Tree root node
   */
  public XMLTreeModel(XMLNode root)
  {
    rootNode = root;
  }

  public Object getRoot()
  {
    return rootNode;
  }


  /**
   * A node marked allowChildren="false" is never a leaf, even with no children. Objects that are
   * not XMLNode are never leaves either.
   */
  public boolean isLeaf(Object node)
  {
    if (node instanceof XMLNode)
    {
     XMLNode xmlNode=(XMLNode)node;
     if("false".equalsIgnoreCase((String)xmlNode.getAttribute("allowChildren")))
     {
       return false;
     }
     else 
      return ((XMLNode)node).getChildNodes().isEmpty();
    }
    return false;
  }

  /**
   * Objects that are not XMLNode report 0 children, a null child and index -1.
   */
  public int getChildCount(Object node)
  {
    if (node instanceof XMLNode) return ((XMLNode)node).getChildNodes().size();
    return 0;
  }

  public Object getChild(Object node, int index)
  {
    if (node instanceof XMLNode)
            return ((XMLNode)node).getChildNodes().elementAt(index);
    return null;
  }

  public int getIndexOfChild(Object parent, Object child)
  {
    if (parent instanceof XMLNode && child instanceof XMLNode)
            return ((XMLNode)parent).getChildNodes().indexOf(child);
    return -1;
  }

  public void addTreeModelListener(TreeModelListener listener)
  {
    listenerList.add(TreeModelListener.class, listener);
  }


  public void removeTreeModelListener(TreeModelListener listener)
  {
    listenerList.remove(TreeModelListener.class, listener);
  }

  /**
   * Edits from the tree are ignored. Node values change only through XMLNode itself.
   */
  public void valueForPathChanged(TreePath path, Object newValue)
  {
  }

  public void reload()
  {
    reload(rootNode);
  }

  /**
   * Fires a whole-subtree change for node, using null indices and children. A null node fires
   * nothing.
   */
  public void reload(XMLNode node)
  {
    if (node != null)
    {
      fireTreeStructureChanged(this, getPathToRoot(node), null, null);
    }
  }

  /**
   * Notify all listeners that have registered interest for
   * notification on this event type.  The event instance
   * is lazily created using the parameters passed into
   * the fire method.
   *
   * @see EventListenerList
   */
  protected void fireTreeStructureChanged(Object source, Object[] path, int[]
              childIndices, Object[] children)
  {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    TreeModelEvent e = null;
    // getListenerList holds class/listener pairs, so the walk steps back by two, and i+1 is the
    // listener.
    for (int i = listeners.length-2; i>=0; i-=2)
    {
      if (listeners[i]==TreeModelListener.class)
      {
        // Lazily create the event:
        if (e == null)
                e = new TreeModelEvent(source, path, childIndices, children);
          ((TreeModelListener)listeners[i+1]).treeStructureChanged(e);
      }
    }
  }

  public XMLNode[] getPathToRoot(XMLNode aNode)
  {
    return getPathToRoot(aNode, 0);
  }

  /** Builds the parents of node up to and including the root node,
    * where the original node is the last element in the returned array.
    * The length of the returned array gives the node's depth in the
    * tree.
    *
    * @param aNode  the XMLNode to get the path for
    * @param depth  an int giving the number of steps already taken towards the root
    *               (on recursive calls), used to size the returned array
    * @return an array of XMLNodes giving the path from the root
    *         to the specified node 
    */
  protected XMLNode[] getPathToRoot(XMLNode aNode, int depth)
  {
    XMLNode[] retNodes;
    // Check for null, in case someone passed in a null node, or
    // they passed in an element that isn't rooted at root.
    if (aNode == null) {
    // A null reached after at least one step means the node is not under rootNode. The path then
    // starts at its topmost ancestor instead.
    if (depth == 0)
      return null;
    else
      retNodes = new XMLNode[depth];
    }
    else {
    depth++;
    if (aNode == rootNode)
      retNodes = new XMLNode[depth];
    else
      retNodes = getPathToRoot(aNode.getParentNode(), depth);
    // Fills the array from the end as the recursion unwinds. For root, A, B: B at depth 1 goes to
    // index 2, A to 1 and root to 0, giving [root, A, B].
    retNodes[retNodes.length - depth] = aNode;
    }
    return retNodes;
  }

}
