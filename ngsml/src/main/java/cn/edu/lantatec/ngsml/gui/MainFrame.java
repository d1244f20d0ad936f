/*
 * Ties the editor together: menu items and the explorer's popup item reach actionPerformed by
 * their text. On open, a document goes from NGSMLReader through Parser.parseDocToNode into a fresh
 * TreePane. On save or check it goes back through Parser.parseNodeToDoc to NGSMLWriter or
 * CheckFactory. The fields file and saved drive the title through setSaved and updateTitle, and
 * Save falls back to Save As while file is null. Messages from the NGSMLEditor logger reach the
 * status label through createLabelHandler, which ConvertFrame uses for its own label too.
 */
package cn.edu.lantatec.ngsml.gui;

import cn.edu.lantatec.ngsml.core.NGSMLEditor;
import cn.edu.lantatec.ngsml.core.Parser;
import cn.edu.lantatec.ngsml.entrance.Manager;
import cn.edu.lantatec.ngsml.io.NGSMLReader;
import cn.edu.lantatec.ngsml.io.NGSMLWriter;
import cn.edu.lantatec.ngsmllib.CheckFactory;
import cn.edu.lantatec.ngsmllib.NGSMLException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.dom4j.Document;
import org.dom4j.DocumentException;

/**
 * Main window: a file explorer on the left, the open NGSML document as a tree on the right and
 * the editor's messages in a status label at the bottom.
 */
public class MainFrame extends JFrame implements ActionListener {

    private ExplorerTree explorer;
    private JPopupMenu explorerPopup;
    private JSplitPane splitPane;
    private TreePane treePane;
    private JLabel statusLabel;
    private ConvertFrame convertFrame = null;

    /**
     * Path the document was opened from or last saved to; null for a new document.
     */
    private String file = null;
    /**
     * False once the tree differs from what was last opened, saved or created; the title then ends
     * in " *". setSaved is public so that other classes can mark edits.
     */
    private boolean saved = true;

    public MainFrame() {
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setJMenuBar(initMenu());

        explorer = new ExplorerTree();
        explorerPopup = new JPopupMenu();
        explorerPopup.add(menuItem("Refresh"));
        explorer.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // getFromXY yields null when the click is not on a node, and such clicks are
                // ignored.
                TreePath tp = explorer.getFromXY(e.getX(), e.getY());
                if (tp == null) {
                    return;
                }
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
                    File f = new File(explorer.getPath(tp));
                    if (f.isFile()) {
                        openFile(f.getPath());
                    }
                } else if (e.getButton() == MouseEvent.BUTTON3) {
                    // The clicked node is selected first because the popup's Refresh acts on the
                    // selection path, not on where the click was.
                    explorer.setSelectionPath(tp);
                    explorerPopup.show(explorer, e.getX(), e.getY());
                }
            }
        });

        treePane = new TreePane();
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(explorer), treePane);
        splitPane.setDividerLocation(250);

        statusLabel = new JLabel(" ");
        // The NGSMLEditor logger is static, so a message logged through it from anywhere shows up
        // in this label.
        NGSMLEditor.getLogger().addHandler(createLabelHandler(statusLabel));

        getContentPane().add(splitPane, BorderLayout.CENTER);
        getContentPane().add(statusLabel, BorderLayout.SOUTH);
        setSize(900, 600);
        setLocationRelativeTo(null);
        updateTitle();
    }

    /**
     * A handler that shows each message, formatted by LabelFormatter, in the label. Records may
     * come from any thread; the label is changed on the event thread.
     */
    static Handler createLabelHandler(final JLabel label) {
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Formatting happens on the logging thread and only the finished text is posted.
                // Posted updates run in order, so the label ends with the latest message.
                final String msg = getFormatter().format(record);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        label.setText(msg);
                    }
                });
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        handler.setFormatter(new LabelFormatter());
        return handler;
    }

    private JMenuBar initMenu() {
        JMenuBar bar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        fileMenu.add(menuItem("New"));
        fileMenu.add(menuItem("Open..."));
        fileMenu.add(menuItem("Save"));
        fileMenu.add(menuItem("Save As..."));
        fileMenu.addSeparator();
        fileMenu.add(menuItem("Check"));
        fileMenu.addSeparator();
        fileMenu.add(menuItem("Exit"));
        bar.add(fileMenu);
        JMenu tools = new JMenu("Tools");
        tools.add(menuItem("Convert..."));
        bar.add(tools);
        return bar;
    }

    private JMenuItem menuItem(String text) {
        JMenuItem mi = new JMenuItem(text);
        mi.addActionListener(this);
        return mi;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
        updateTitle();
    }

    public TreePane getTreePane() {
        return treePane;
    }

    String getStatus() {
        return statusLabel.getText();
    }

    private void updateTitle() {
        // For example, document /data/a.xml with unsaved edits gets the program name and version
        // followed by " - /data/a.xml *".
        String title = Manager.programName + " " + Manager.version;
        if (file != null) {
            title += " - " + file;
        }
        if (!saved) {
            title += " *";
        }
        setTitle(title);
    }

    /**
     * TreePane keeps the root it was built with, so every document gets a new pane.
     */
    private void showDocument(DefaultMutableTreeNode root) {
        treePane = new TreePane(this, root);
        // Replacing the right component can lay out the split pane again, so the divider position
        // is saved and restored to keep the explorer's width.
        int divider = splitPane.getDividerLocation();
        splitPane.setRightComponent(treePane);
        splitPane.setDividerLocation(divider);
    }

    public void newDocument() {
        // CheckFactory builds the starting document. file becomes null so that Save asks for a
        // path, and the fresh document counts as saved.
        Document doc = CheckFactory.getInstance().buildNew();
        showDocument(Parser.parseDocToNode(doc));
        file = null;
        setSaved(true);
    }

    /**
     * A file that can't be read as XML is only reported; the open document stays.
     */
    public void openFile(String path) {
        try {
            Document doc = NGSMLReader.getInstance().read(path);
            showDocument(Parser.parseDocToNode(doc));
            // file and saved change only after the document has been read and shown, so a
            // DocumentException leaves the path, title and pane as they were.
            file = path;
            setSaved(true);
            NGSMLEditor.getLogger().info("Opened " + path);
        } catch (DocumentException ex) {
            NGSMLEditor.getLogger().severe("Open failed! " + ex.getMessage());
        }
    }

    public void saveFile(String path) {
        if (!hasDocument()) {
            return;
        }
        try {
            // The tree is turned back into a document on each save. On an IOException, file and
            // saved stay unchanged, so the title is left as it was.
            Document doc = Parser.parseNodeToDoc(treePane.getRootNode());
            NGSMLWriter.getInstance().write(doc, path);
            file = path;
            setSaved(true);
            NGSMLEditor.getLogger().info("Saved " + path);
        } catch (IOException ex) {
            NGSMLEditor.getLogger().severe("Save failed! " + ex.getMessage());
        }
    }

    public void checkDocument() {
        if (!hasDocument()) {
            return;
        }
        Document doc = Parser.parseNodeToDoc(treePane.getRootNode());
        try {
            CheckFactory.getInstance().check(doc);
            NGSMLEditor.getLogger().info("The document is valid.");
        } catch (NGSMLException ex) {
            NGSMLEditor.getLogger().severe(ex.getXpath() + ": " + ex.getMessage());
        }
    }

    private boolean hasDocument() {
        if (treePane.getRootNode() == null) {
            NGSMLEditor.getLogger().info("No document is open!");
            return false;
        }
        return true;
    }

    private void open() {
        // Given a file path, JFileChooser opens in its parent folder; given null, it opens in the
        // user's default folder. So the dialog opens beside the current document when there is
        // one.
        JFileChooser chooser = new JFileChooser(file);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            openFile(chooser.getSelectedFile().getPath());
        }
    }

    private void saveAs() {
        JFileChooser chooser = new JFileChooser(file);
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            saveFile(chooser.getSelectedFile().getPath());
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        switch (e.getActionCommand()) {
            case "New":
                newDocument();
                break;
            case "Open...":
                open();
                break;
            case "Save":
                // A new document has no path yet, so Save goes through the Save As dialog, and
                // cancelling that dialog saves nothing.
                if (file == null) {
                    saveAs();
                } else {
                    saveFile(file);
                }
                break;
            case "Save As...":
                saveAs();
                break;
            case "Check":
                checkDocument();
                break;
            case "Exit":
                System.exit(0);
                break;
            case "Convert...":
                // One convert window is made on first use and then reused. Because it only hides
                // when closed, its inputs and folder are still there next time.
                if (convertFrame == null) {
                    convertFrame = new ConvertFrame();
                }
                convertFrame.setVisible(true);
                break;
            case "Refresh":
                // Refreshes the selected node, which a right click sets just before it shows this
                // popup.
                explorer.refresh(explorer.getSelectionPath());
                break;
        }
    }
}
