/*
 * Shows an NGSML document as a Swing tree of XMLData nodes and lets the user change it through a
 * right-click popup. Selecting a node calls changeMenu, which looks up a Checker for the node's
 * xpath and rebuilds the Add submenu from it. That Checker stays in a field and is later used by
 * the add and edit handlers, so the menu has to be rebuilt after every selection change or
 * insertion. All popup items go to actionPerformed, which dispatches on the item label. The
 * popup's add, edit and delete handlers mark the frame unsaved when a frame was given.
 */
package cn.edu.lantatec.ngsml.gui;

import cn.edu.lantatec.ngsml.core.DataType;
import cn.edu.lantatec.ngsml.core.NGSMLEditor;
import cn.edu.lantatec.ngsml.core.XMLData;
import cn.edu.lantatec.ngsmllib.CheckFactory;
import cn.edu.lantatec.ngsmllib.Checker;
import cn.edu.lantatec.ngsmllib.NGSMLException;
import cn.edu.lantatec.ngsmllib.node.NGSAttribute;
import cn.edu.lantatec.ngsmllib.node.NGSElement;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Acts as the ActionListener for every popup item, so an item's label is also its action command.
 */
public class TreePane extends JPanel implements ActionListener {
	
    private DefaultMutableTreeNode rootNode;
	private DefaultTreeModel treeModel;
	private JTree tree;
	
	private JPopupMenu popup;
	private JMenu add;
	
	private MainFrame frame;
	
	/**
	 * Checker for the selected node, set by changeMenu and null for Namespace nodes or when the
	 * lookup fails; Add items are only created after a non-null checker is found, and addCommand
	 * depends on that.
	 */
	private Checker checker = null;

    /**
     * The popup is built before the tree so the mouse listener added below can show it; root
     * becomes the model root as given, and a null frame turns off the unsaved-flag updates.
     */
    public TreePane(MainFrame frame, DefaultMutableTreeNode root) {
        super(new GridLayout(1, 0));
        this.frame = frame;
        
        initPopup();
        
        //Create a tree that allows one selection at a time.
        rootNode = root;
        treeModel = new DefaultTreeModel(rootNode);
        tree = new JTree(treeModel);
        
        tree.addMouseListener(new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e){
                // Only a right click on an actual row (row is -1 over empty space) selects that
                // row and opens the popup. Selecting first fires changeMenu, so the popup and the
                // checker always refer to the clicked node.
                int selrow = tree.getRowForLocation(e.getX(), e.getY());
                if(selrow!= -1 && e.getButton() == MouseEvent.BUTTON3) {
                    tree.setSelectionRow(selrow);
                    showPopup(e.getX(), e.getY());
                }
            }
        });
        
        tree.addTreeSelectionListener(new TreeSelectionListener(){
        	@Override
        	public void valueChanged(TreeSelectionEvent e){
        		// Rebuilding on each selection change keeps the Add submenu and the checker field
        		// in step with the selected node.
        		changeMenu();
        	}
        });
        
        // With single selection, the handlers can read the one target node through
        // getLastSelectedPathComponent.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new CellRenderer());
        // JTree shows no tooltips unless it is registered with the shared ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(tree);
        //Create the scroll pane and add the tree to it. 
        JScrollPane scrollPane = new JScrollPane(tree);
        //Add the scroll pane to this panel.
        add(scrollPane);
    }
    
    public TreePane() {
    	this(null, null);
    }
    
    public DefaultMutableTreeNode getRootNode() {
    	return rootNode;
    }
    
    /**
     * Children are removed on the node itself, so reload() is what tells the tree its structure
     * changed; the root node stays.
     */
    public void clear() {
    	rootNode.removeAllChildren();
    	treeModel.reload();
    }
    
    /**
     * Does nothing without a selection, and never removes the root because the root has no parent.
     */
    public void removeCurrentNode() {
    	TreePath currentSelection = tree.getSelectionPath();
        if (currentSelection != null) {
            DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)(currentSelection.getLastPathComponent());
            MutableTreeNode parent = (MutableTreeNode)(currentNode.getParent());
            if (parent != null) {
            	treeModel.removeNodeFromParent(currentNode);
            }
        } 
    }
    
    /**
     * Inserts under the selected node, or under the root when nothing is selected, at the given
     * child position; an index past the end is clamped by the four-argument overload.
     */
    public DefaultMutableTreeNode addObject(XMLData data, int index) {
    	TreePath parentPath = tree.getSelectionPath();
        DefaultMutableTreeNode parentNode = null;

        if (parentPath == null) {
            //There is no selection. Default to the root node.
            parentNode = rootNode;
        } else {
            parentNode = (DefaultMutableTreeNode)(parentPath.getLastPathComponent());
        }

        return addObject(parentNode, data, index, true);
    }
    
    /**
     * Appends after the last child of the selected node (or the root) and scrolls it into view.
     */
    public DefaultMutableTreeNode addObject(XMLData data) {
    	TreePath parentPath = tree.getSelectionPath();
        DefaultMutableTreeNode parentNode = null;

        if (parentPath == null) {
            //There is no selection. Default to the root node.
            parentNode = rootNode;
        } else {
            parentNode = (DefaultMutableTreeNode)(parentPath.getLastPathComponent());
        }

        return addObject(parentNode, data, true);
    }

    public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent, XMLData data, boolean shouldBeVisible) {   	
    	return addObject(parent, data, parent.getChildCount(), shouldBeVisible);
    }
    
    /**
     * Wraps data in a new node; a null parent falls back to the root.
     */
    public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent, XMLData data, int index, boolean shouldBeVisible) {   
    	DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(data);

        if (parent == null) {
            parent = rootNode;
        }
        
        // For example, index 7 on a parent with 3 children becomes 3, which appends the node.
        if(index > parent.getChildCount()) index = parent.getChildCount();
        //It is key to invoke this on the TreeModel, and NOT DefaultMutableTreeNode
        treeModel.insertNodeInto(childNode, parent, index);

        //Make sure the user can see the lovely new node.
        if (shouldBeVisible) {
            tree.scrollPathToVisible(new TreePath(childNode.getPath()));
        }
        return childNode;
    }
    
    /**
     * Appends to the end without scrolling the new node into view.
     */
    public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent, XMLData data) {
    	return addObject(parent, data, false);
    }
    
    /**
     * The Add submenu starts empty and is filled by changeMenu; each fixed item's label is the
     * command that actionPerformed matches.
     */
    private void initPopup(){
    	popup = new JPopupMenu();
    	add = new JMenu("Add");
    	JMenuItem edit = new JMenuItem("Edit");
    	edit.addActionListener(this);
    	JMenuItem delete = new JMenuItem("Delete");
    	delete.addActionListener(this);
    	JMenuItem collapse = new JMenuItem("Collapse");
    	collapse.addActionListener(this);
    	JMenuItem expand = new JMenuItem("Expand");
    	expand.addActionListener(this);
    	popup.add(add);
    	popup.add(edit);
    	popup.add(delete);
    	popup.add(collapse);
    	popup.add(expand);
    }
    
    private void changeMenu(){
    	// The Add submenu is cleared before the early returns below, so a Namespace node or a
    	// failed lookup leaves it empty.
    	if(tree.getSelectionCount() <= 0) return;
    	add.removeAll();
    	DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
    	XMLData data = (XMLData)node.getUserObject();
    	if(data.getType() == DataType.Namespace) {
    		checker = null;
    		return;
    	}
    	String xpath = data.getXpath();
       	try {
			checker = CheckFactory.getInstance().find(xpath);
		}catch(NGSMLException ex) {
		    NGSMLEditor.getLogger().severe(ex.getMessage());
			checker = null;
			return;
		}
    	if(checker == null) return;
    	
    	// An attribute is offered only while the node has no child attribute with that name.
    	String[] list = checker.listAttrs();
    	for(String s: list) {
    		if(!isAttributeExist(node, s)){
    			JMenuItem mi = new JMenuItem(s);
    			mi.setIcon(Resource.getInstance().ATTRIBUTE_ICON);
    			mi.addActionListener(this);
    			add.add(mi);
    		}
    	}
    	
    	list = checker.listElements();
    	for(String s: list) {
    		// An element that is absent is always offered. One that is already present is offered
    		// again only when its maxCount is above 1, or when looking up its checker throws.
    		if(isElementExist(node, s)){
    			try{
    				Checker c = CheckFactory.getInstance().find(xpath + "/" + s);
			    	int max = ((NGSElement)c.getNode()).getMaxCount();
			    	if(max <= 1) continue;
    			}catch(NGSMLException e) {}
    		}
    		JMenuItem mi = new JMenuItem(s);
			mi.setIcon(Resource.getInstance().ELEMENT_ICON);
			mi.addActionListener(this);
			add.add(mi);
    	}
    }
    
    /**
     * Scans direct children only, matching type Attribute and the exact name.
     */
    private boolean isAttributeExist(DefaultMutableTreeNode node, String attr) {
    	Enumeration enu = node.children();
    	while(enu.hasMoreElements()){
    		DefaultMutableTreeNode child = (DefaultMutableTreeNode)enu.nextElement();
    		XMLData data = (XMLData)child.getUserObject();
    		if(data.getType() == DataType.Attribute && data.getName().equals(attr)){
    			return true;
    		}
    	}
    	return false;
    }
    
    private boolean isElementExist(DefaultMutableTreeNode node, String element) {
    	return countElement(node, element) > 0;
    }
    
    /**
     * Counts every direct Element child with this exact name, so repeated elements add to the
     * count once each.
     */
    private int countElement(DefaultMutableTreeNode node, String element) {
    	int count = 0;
    	Enumeration enu = node.children();
    	while(enu.hasMoreElements()){
    		DefaultMutableTreeNode child = (DefaultMutableTreeNode)enu.nextElement();
    		XMLData data = (XMLData)child.getUserObject();
    		if(data.getType() == DataType.Element && data.getName().equals(element)){
    			count++;
    		}
    	}
    	return count;
    }
    
    private void showPopup(int x, int y){
    	popup.show(tree, x, y);
    }
    
    /**
     * cmd is the label of the clicked Add item; the checker still belongs to the selected node,
     * which becomes the new node's parent.
     */
    private void addCommand(String cmd) {
    	if(checker.hasAttr(cmd)) {
    		// The new attribute takes its schema default value. attrnum counts the attributes
    		// already present, so it goes to the end of the attribute block at the front of the
    		// children.
    		String xpath = checker.getXpath() + "/@" + cmd;
    		try{
    			Checker c = CheckFactory.getInstance().find(xpath);
    			String defaultValue = ((NGSAttribute)c.getNode()).getDefaultValue();
    			XMLData data = new XMLData(cmd, defaultValue, DataType.Attribute, xpath);
    			DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
    			int attrnum = 0;
    			for(String attr : checker.listAttrs()) {
    				if(isAttributeExist(node, attr)) attrnum++;
    			}
    			addObject(data, attrnum);
    		}catch(NGSMLException ex) {
			    NGSMLEditor.getLogger().severe(ex.getMessage());
    		}
    	}else {
    		String xpath = checker.getXpath() + "/" + cmd;
    		try{
    			Checker c = CheckFactory.getInstance().find(xpath);
    			XMLData data = new XMLData(cmd, "", DataType.Element, xpath);
    			int seqno = ((NGSElement)c.getNode()).getSeqno();
    			DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
    			int attrnum = 0;
    			for(String attr : checker.listAttrs()) {
    				if(isAttributeExist(node, attr)) attrnum++;
    			}
    			// Elements go after the attributes, then after every present element whose seqno
    			// is at most the new one, each instance counted. With 2 attributes present and one
    			// element each of seqno 0 and 1, a seqno 1 element goes to index 4.
    			if(seqno == 0) {
    				// Uses the same counting as the general branch below.
    				int no = 0;
    				for(String ele : checker.listElements()) {
    					if(isElementExist(node, ele)) {
    						String xpath2 = checker.getXpath() + "/" + ele;
    						Checker cc = CheckFactory.getInstance().find(xpath2);
    						int seqno2 = ((NGSElement)cc.getNode()).getSeqno();
    						if(seqno2 <= seqno) no += countElement(node, ele);
    					}
    				}
    				// Under /ngs one extra child is counted before the elements, which moves the
    				// insertion point down by one; addObject clamps the result to the child count.
    				if(checker.getXpath().equals("/ngs")) no++;
    				addObject(data, no+attrnum);
    			}else if(seqno == -1) {
    				// Elements with seqno -1 are simply appended after all existing children and
    				// scrolled into view.
    				addObject(data);
    			}else {
    				int no = 0;
    				for(String ele : checker.listElements()) {
    					if(isElementExist(node, ele)) {
    						String xpath2 = checker.getXpath() + "/" + ele;
    						Checker cc = CheckFactory.getInstance().find(xpath2);
    						int seqno2 = ((NGSElement)cc.getNode()).getSeqno();
    						if(seqno2 <= seqno) no += countElement(node, ele);
    					}
    				}
    				if(checker.getXpath().equals("/ngs")) no++;
    				addObject(data, no+attrnum);
    			}
    		}catch(NGSMLException ex) {
			    NGSMLEditor.getLogger().severe(ex.getMessage());
    		}
    	}
    	// Rebuilds the Add submenu so it reflects the new child; for example, an element with
    	// maxCount 1 is no longer offered.
    	changeMenu();
	    if(frame != null) frame.setSaved(false);
    }
    
    /**
     * Only attribute nodes and text elements open an editor dialog; Namespace nodes have a null
     * checker and stop here.
     */
    private void editCommand() {
    	TreePath tp = tree.getSelectionPath();
    	if(checker == null) {
		    NGSMLEditor.getLogger().info("Namespace can't edit!");
    		return;
    	}
    	if(checker.isAttr()) {
	    	DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
    		XMLData data = (XMLData)node.getUserObject();
    		String currentValue = data.getValue();
    		if(currentValue == null) currentValue = "";
    		String re="";
			Object[] options = { currentValue };
		    re = (String) JOptionPane.showInputDialog(null, "Please input the value:", "Attribute Editor", JOptionPane.QUESTION_MESSAGE, null, null, options[0]);
		    // Cancelling returns null and changes nothing. A value rejected by the attribute
		    // type's isValid shows an error and keeps the old value.
		    if(re != null && checker.getAttrType().isValid(re)){
		    	data.setValue(re);
		    	// reload() drops expanded state below the root, so makeVisible reopens the path to
		    	// the edited node, which was captured in tp before the dialog.
		    	treeModel.reload();
		    	tree.makeVisible(tp);
		    }else if(re != null){
		    	JOptionPane.showMessageDialog(null, "Invalid Type!", "Error", JOptionPane.ERROR_MESSAGE);
		    }
    	}else if(((NGSElement)checker.getNode()).isText()) {
	    	DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
    		XMLData data = (XMLData)node.getUserObject();
    		String currentValue = data.getValue();
    		if(currentValue == null) currentValue = "";
    		String re="";
			Object[] options = { currentValue };
		    re = (String) JOptionPane.showInputDialog(null, "Please input the value:", "Element Editor", JOptionPane.QUESTION_MESSAGE, null, null, options[0]);
		    if(re != null){
		    	data.setValue(re);
		    	treeModel.reload();
		    	tree.makeVisible(tp);
		    }
    	}
	    if(frame != null) frame.setSaved(false);
    }
    
    /**
     * removeFromParent changes the node directly, so a full reload follows; on the root, which has
     * no parent, only the reload takes effect.
     */
    private void deleteCommand() { 
    	DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
    	node.removeFromParent();
    	treeModel.reload();
	    if(frame != null) frame.setSaved(false);
    }
    
    @Override
	public void actionPerformed(ActionEvent e) {
		String txt = e.getActionCommand();
		// Any label other than the four fixed ones comes from the Add submenu and is the name of
		// the attribute or element to insert.
		switch(txt){
			case "Edit": 
				editCommand();
				break;
			case "Delete":
				deleteCommand();
				break;
			case "Collapse":
				tree.collapsePath(tree.getSelectionPath());
				break;
			case "Expand":
				tree.expandPath(tree.getSelectionPath());
				break;
			default:{
				addCommand(e.getActionCommand());
			}
				break;
		}
	}
}
