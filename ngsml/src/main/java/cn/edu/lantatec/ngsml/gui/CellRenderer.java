/*
 * Tree cell renderer that lets the default renderer set up the label, then picks an icon and
 * tooltip from the XMLData held in each node. Attributes and namespaces show their value as
 * tooltip, elements their value or, when it is empty, their name. Selected rows get yellow text,
 * others black.
 */
package cn.edu.lantatec.ngsml.gui;

import cn.edu.lantatec.ngsml.core.XMLData;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class CellRenderer extends DefaultTreeCellRenderer {
    
    @Override
    public Component getTreeCellRendererComponent(JTree tree, 
            Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, 
                sel, expanded, leaf, row, hasFocus);
        // Assumes every node is a DefaultMutableTreeNode holding XMLData; any other value throws
        // ClassCastException.
        DefaultMutableTreeNode dt = (DefaultMutableTreeNode)value;
        XMLData data = (XMLData)dt.getUserObject();
        switch (data.getType()) {
            case Attribute:
                setIcon(Resource.getInstance().ATTRIBUTE_ICON);
                setToolTipText(data.getValue());
                break;
            case Element:
                setIcon(Resource.getInstance().ELEMENT_ICON);
                if (!data.getValue().isEmpty()) {
                    setToolTipText(data.getValue());
                } else {
                    setToolTipText(data.getName());
                }
                break;
            case Namespace:
                setIcon(Resource.getInstance().NAMESPACE_ICON);
                setToolTipText(data.getValue());
                break;
        }
        if (sel) {
            setForeground(Color.YELLOW);
        } else {
            setForeground(Color.BLACK);
        }
        return this;
    }
}
