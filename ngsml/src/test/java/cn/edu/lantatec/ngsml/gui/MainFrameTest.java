/*
 * Exercises the Swing main window end to end: before each test a two-record FASTA text is written
 * to a temporary directory, converted to XML and a fresh MainFrame is built on the event thread,
 * then disposed afterwards. Tests drive the window through openFile, saveFile, newDocument,
 * checkDocument and the tree pane's Add actions, then read back the status text, window title,
 * tree nodes or saved file. Every Swing call goes through edt, so assertions run only once the
 * event queue has drained.
 */
package cn.edu.lantatec.ngsml.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.edu.lantatec.ngsml.core.XMLData;
import cn.edu.lantatec.ngsml.core.conversion.FastaConverter;
import cn.edu.lantatec.ngsml.core.conversion.FastaFile;
import cn.edu.lantatec.ngsml.entrance.Manager;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Needs a display, e.g. xvfb-run.
 */
class MainFrameTest {

    private static final String NL = System.lineSeparator();
    /**
     * The first record carries a description and the second does not; records are joined with the
     * platform separator and have no trailing newline, so the round-trip test can compare this
     * string directly with the converter's text output.
     */
    private static final String FASTA = ">s1 one" + NL + "ACGT" + NL + ">s2" + NL + "GGCC";

    @TempDir
    Path dir;

    private MainFrame frame;
    private String xml;

    @BeforeEach
    void setUp() throws Exception {
        Path in = dir.resolve("a.fasta");
        Files.writeString(in, FASTA);
        xml = dir.resolve("a.xml").toString();
        // Every test starts from this converted file, holding seqs s1 and s2.
        new FastaConverter().convert((FastaFile) new FastaFile().read(in.toString()), xml);
        edt(() -> frame = new MainFrame());
    }

    @AfterEach
    void tearDown() throws Exception {
        edt(() -> frame.dispose());
    }

    /** Runs on the event thread, then lets the status label take the messages logged. */
    private static void edt(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
        // An empty runnable queued after the task runs only after anything the task itself posted
        // with invokeLater, so when this returns those follow-up events have also been handled.
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static List<String> childNames(DefaultMutableTreeNode node) {
        List<String> names = new ArrayList<>();
        for (Object child : Collections.list(node.children())) {
            // Each child's user object is taken to be XMLData, and its name is what the assertions
            // compare, so attribute nodes and element nodes both show up, as in the list expected
            // in the edit test.
            names.add(((XMLData) ((DefaultMutableTreeNode) child).getUserObject()).getName());
        }
        return names;
    }

    @Test
    void openedDocumentSavesWithTheSameSequences() throws Exception {
        edt(() -> frame.openFile(xml));
        DefaultMutableTreeNode root = frame.getTreePane().getRootNode();
        assertEquals("ngs", root.toString());
        assertTrue(childNames(root).contains("list_of_seqs"));

        String copy = dir.resolve("copy.xml").toString();
        edt(() -> frame.saveFile(copy));
        // Converting the saved copy back to FASTA and matching the input text shows that open and
        // save keep both headers and both sequences intact.
        assertEquals(FASTA, new FastaConverter().convert(copy).toString());
        assertFalse(frame.getTitle().endsWith("*"));
    }

    @Test
    void newDocumentChecksValid() throws Exception {
        edt(() -> {
            frame.newDocument();
            frame.checkDocument();
        });
        assertEquals("The document is valid.", frame.getStatus());
    }

    @Test
    void checkReportsTheFirstError() throws Exception {
        // Stripping the nid attribute from the s2 record makes the file fail the check; the
        // expected status joins the element's path and the checker's message with ": ".
        Files.writeString(Path.of(xml), Files.readString(Path.of(xml)).replace(" nid=\"s2\"", ""));
        edt(() -> {
            frame.openFile(xml);
            frame.checkDocument();
        });
        assertEquals("/ngs/list_of_seqs/seq: nid is required!", frame.getStatus());
    }

    @Test
    void anEditMarksTheWindowUnsavedUntilSaved() throws Exception {
        edt(() -> frame.openFile(xml));
        TreePane pane = frame.getTreePane();
        // The pane's first component is a scroll pane whose view is the tree; the test needs the
        // tree itself to select a row and to act as the event source.
        JTree tree = (JTree) ((JScrollPane) pane.getComponent(0)).getViewport().getView();
        // the Add menu offers list_of_quals for the selected root
        edt(() -> {
            tree.setSelectionRow(0);
            // The action command names the element to add under the selected node.
            pane.actionPerformed(new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, "list_of_quals"));
        });
        // Attribute nodes come first, in document order, then elements, so the added list_of_quals
        // lands last and list_of_seqs sits at index 5.
        assertEquals(List.of("xmlns", "version", "xmlns:xsi", "xsi:schemaLocation", "refFileType",
                "list_of_seqs", "list_of_quals"), childNames(pane.getRootNode()));
        assertTrue(frame.getTitle().endsWith(" *"));

        edt(() -> frame.saveFile(xml));
        assertFalse(frame.getTitle().endsWith("*"));
        assertTrue(Files.readString(Path.of(xml)).contains("<list_of_quals/>"));
    }

    @Test
    void anAddedSeqFollowsTheSeqsAlreadyThere() throws Exception {
        edt(() -> frame.openFile(xml));
        TreePane pane = frame.getTreePane();
        JTree tree = (JTree) ((JScrollPane) pane.getComponent(0)).getViewport().getView();
        // Index 5 is list_of_seqs, after the five attribute nodes listed in the edit test.
        DefaultMutableTreeNode seqs = (DefaultMutableTreeNode) pane.getRootNode().getChildAt(5);
        edt(() -> {
            tree.setSelectionPath(new TreePath(seqs.getPath()));
            pane.actionPerformed(new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, "seq"));
        });
        // the new seq has no children yet; the two read from the file have
        assertEquals(3, seqs.getChildCount());
        // Index 2 shows the new seq was appended after s1 and s2 rather than inserted ahead of
        // them.
        assertEquals(0, seqs.getChildAt(2).getChildCount());
    }

    @Test
    void aFileThatIsNotXmlLeavesTheOpenDocument() throws Exception {
        // The FASTA input written in setUp is still on disk and is not XML.
        Path fasta = dir.resolve("a.fasta");
        edt(() -> frame.openFile(xml));
        TreePane pane = frame.getTreePane();
        edt(() -> frame.openFile(fasta.toString()));
        assertTrue(frame.getStatus().startsWith("Open failed!"));
        // The same pane object means the failed open kept the document already shown instead of
        // replacing it.
        assertSame(pane, frame.getTreePane());
    }

    @Test
    void managerOpensTheWindowWithoutArguments() throws Exception {
        Manager.main(new String[0]);
        SwingUtilities.invokeAndWait(() -> { });
        MainFrame shown = null;
        // main hands back no reference, so the window is found by scanning every frame for a
        // showing MainFrame.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof MainFrame && f.isShowing()) {
                shown = (MainFrame) f;
            }
        }
        assertTrue(shown != null);
        // The loop reassigns shown, so the lambda needs this final copy.
        final MainFrame window = shown;
        edt(() -> window.dispose());
    }
}
