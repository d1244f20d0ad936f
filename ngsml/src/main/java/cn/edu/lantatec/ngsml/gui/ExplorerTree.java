/*
 * Shows the file system as a tree that loads lazily. Each file-system root starts with a
 * "Loading..." placeholder under a hidden root node, so it can be expanded. When a node is about
 * to expand, a FileLoader SwingWorker lists that directory off the event thread unless the loading
 * map shows one already running. Its done step then replaces the node's children with directories,
 * each given its own placeholder, followed by plain files. getPath turns a tree path back into a
 * file-system path by joining node labels.
 */
package cn.edu.lantatec.ngsml.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.JTree;
import javax.swing.SwingWorker;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ExplorerTree extends JTree {

    /**
     * Nodes whose loader is running; an entry stops a second expansion from starting another load
     * and is removed once done has rebuilt the children.
     */
    private Map<DefaultMutableTreeNode, Boolean> loading = new HashMap<>();
    
    public ExplorerTree() {
        init();
    }
    
    /**
     * Skips the hidden root: one or two components give the last label, while more join the labels
     * from the disk node onward with File.separator, e.g. root, A, b, c becomes A + separator + b
     * + separator + c; an empty path gives an empty string.
     */
    public String getPath(TreePath tp) {
        Object[] objs = tp.getPath();
        int n = objs.length;
        if (n > 0) {
            if (n <= 2) {
                return objs[n - 1].toString();
            }
            String path = objs[1].toString() + File.separator
                    + objs[2].toString();
            for (int i = 3; i < n; i++) {
                path += File.separator + objs[i].toString();
            }
            return path;
        }
        return "";
    }
    
    public DefaultTreeModel getTreeModel() {
        return (DefaultTreeModel) getModel();
    }
    
    public TreePath getTreePath(TreeNode node) {
        return new TreePath(getTreeModel().getPathToRoot(node));
    }
    
    public DefaultMutableTreeNode getTreeNode(TreePath tp) {
        return (DefaultMutableTreeNode) tp.getLastPathComponent();
    }
    
    /**
     * Reloads the selected node's children directly, without the loading-map check; a selection
     * must exist.
     */
    public void refresh(TreePath tp) {
        addChildren(getTreeNode(getSelectionPath()));
    }
    
    public TreePath getFromXY(int x, int y) {
        return getPathForLocation(x, y);
    }
    
    private void init() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        File[] disks = File.listRoots();
        for (File f : disks) {
            DefaultMutableTreeNode fn = new DefaultMutableTreeNode(
                    f.getAbsolutePath());
            // The placeholder child gives each disk an expand handle before its contents are
            // known.
            addLoading(fn);
            root.add(fn);
        }
        setModel(new DefaultTreeModel(root));
        setRootVisible(false);
        addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
                treeExpand(event.getPath());
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {

            }
        });
    }
    
    private void addLoading(DefaultMutableTreeNode parent) {
        parent.add(new DefaultMutableTreeNode("Loading..."));
    }
    
    private void addChildren(DefaultMutableTreeNode parent) {
        new FileLoader(parent).execute();
    }
    
    private void treeExpand(TreePath tp) {
        DefaultMutableTreeNode dmtn = getTreeNode(tp);
        if (!loading.containsKey(dmtn)) {
            loading.put(dmtn, true);
            addChildren(dmtn);
        }
    }
    
    class FileLoader extends SwingWorker<List<String>, String> {
        
        private DefaultMutableTreeNode parent;
        private int dirnum = 0;
        
        public FileLoader(DefaultMutableTreeNode parent) {
            this.parent = parent;
        }
        
        @Override
        protected List<String> doInBackground() throws Exception {
            List<String> dirs = new ArrayList<>();
            List<String> fs = new ArrayList<>();
            String path = getPath(getTreePath(parent));
            File file = new File(path);
            // A missing path or a non-directory yields an empty list, so done leaves the node with
            // no children.
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.isDirectory()) {
                            dirs.add(f.getName());
                        } else if (f.isFile()) {
                            fs.add(f.getName());
                        }
                    }
                }
                // Counted before the files are appended, so the first dirnum names are
                // directories; done relies on this order.
                dirnum = dirs.size();
                dirs.addAll(fs);
            }
            return dirs;
        }
        
        @Override
        protected void done() {
            // If the worker failed, the exception is dropped, the node keeps its old children and
            // its loading entry remains.
            try {
                List<String> children = get();
                parent.removeAllChildren();
                int i = 0;
                // directories come first and get a placeholder child
                for (String ch : children) {
                    DefaultMutableTreeNode child = new DefaultMutableTreeNode(ch);
                    if (i < dirnum) {
                        addLoading(child);
                        i++;
                    }
                    parent.add(child);
                }
                loading.remove(parent);
                // Children were changed on the nodes directly, without model events, so the whole
                // UI is refreshed.
                updateUI();
            } catch (InterruptedException | ExecutionException e) {
            }
        }
        
    }
    
}
