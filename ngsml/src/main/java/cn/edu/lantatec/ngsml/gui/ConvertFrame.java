/*
 * Lets the user choose a source and target format, list input files and an output folder, then
 * hands the job to a ConvertWorker. The table model holds one row per input, with its absolute
 * path and a status cell. start() copies the paths out, blanks the statuses, resets the row cursor
 * next and locks the controls before the worker runs. As results arrive, updateNextStatus fills
 * status cells from top to bottom and updateProgressbar moves the bar. Messages logged through the
 * static logger appear in the status label, and buttons are dispatched by their text in
 * actionPerformed.
 */
package cn.edu.lantatec.ngsml.gui;

import cn.edu.lantatec.ngsml.core.conversion.Converter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Batch conversion window. ConvertWorker does the work in the background and reports back
 * through updateNextStatus, updateProgressbar, setRunningState and the logger.
 */
public class ConvertFrame extends JFrame implements ActionListener {

    private static final Logger logger = Logger.getLogger(ConvertFrame.class.getName());

    /**
     * Both combo boxes share this list of five formats, and the constructor gives them different
     * defaults: FASTA to XML.
     */
    private static final Converter.FileType[] TYPES = {Converter.FileType.XML,
        Converter.FileType.FASTA, Converter.FileType.FASTQ, Converter.FileType.SAM,
        Converter.FileType.GFF3};

    private JComboBox<Converter.FileType> from;
    private JComboBox<Converter.FileType> to;
    private DefaultTableModel files;
    private JTextField outDir;
    private JButton add;
    private JButton clear;
    private JButton browse;
    private JButton start;
    private JProgressBar progressBar;
    private JLabel statusLabel;

    /**
     * Row of the input whose status the worker publishes next.
     */
    private int next = 0;

    public ConvertFrame() {
        super("Convert");
        // Closing only hides the window, so a frame that its opener keeps still has its inputs and
        // folder when shown again, and a worker already started goes on.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

        from = new JComboBox<>(TYPES);
        from.setSelectedItem(Converter.FileType.FASTA);
        to = new JComboBox<>(TYPES);
        to.setSelectedItem(Converter.FileType.XML);
        JPanel types = new JPanel(new FlowLayout(FlowLayout.LEFT));
        types.add(new JLabel("From"));
        types.add(from);
        types.add(new JLabel("To"));
        types.add(to);

        // Cells can't be edited by the user, so paths and statuses change only through addRow,
        // setValueAt and setRowCount in this class.
        files = new DefaultTableModel(new Object[]{"Input file", "Status"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        JTable table = new JTable(files);
        table.getColumnModel().getColumn(0).setPreferredWidth(400);
        add = button("Add files...");
        clear = button("Clear");
        JPanel fileButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        fileButtons.add(add);
        fileButtons.add(clear);
        JPanel filePanel = new JPanel(new BorderLayout());
        filePanel.add(new JScrollPane(table), BorderLayout.CENTER);
        filePanel.add(fileButtons, BorderLayout.SOUTH);

        outDir = new JTextField(30);
        browse = button("Browse...");
        start = button("Start");
        JPanel outPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        outPanel.add(new JLabel("Output folder"));
        outPanel.add(outDir);
        outPanel.add(browse);
        outPanel.add(start);

        progressBar = new JProgressBar();
        progressBar.setStringPainted(true);
        statusLabel = new JLabel(" ");
        // The logger is static and shared, and each frame built adds one more handler to it, so
        // its messages reach the label of every frame built in this process.
        logger.addHandler(MainFrame.createLabelHandler(statusLabel));
        JPanel bottom = new JPanel(new GridLayout(0, 1));
        bottom.add(outPanel);
        bottom.add(progressBar);
        bottom.add(statusLabel);

        getContentPane().add(types, BorderLayout.NORTH);
        getContentPane().add(filePanel, BorderLayout.CENTER);
        getContentPane().add(bottom, BorderLayout.SOUTH);
        setSize(700, 450);
        setLocationRelativeTo(null);
    }

    public static Logger getLogger() {
        return logger;
    }

    private JButton button(String text) {
        JButton b = new JButton(text);
        b.addActionListener(this);
        return b;
    }

    /**
     * Each file becomes a new row at the end with an empty status, even when its path is already
     * listed.
     */
    void addInputs(File[] inputs) {
        for (File f : inputs) {
            files.addRow(new Object[]{f.getAbsolutePath(), ""});
        }
    }

    void setOutputFolder(String folder) {
        outDir.setText(folder);
    }

    String getStatus(int row) {
        return (String) files.getValueAt(row, 1);
    }

    String getStatus() {
        return statusLabel.getText();
    }

    /**
     * Sets the status of the next input in order, e.g. "Finish" or "Failed".
     */
    public void updateNextStatus(String status) {
        // Statuses land in row order, so the worker has to publish one per input in the order the
        // inputs were given. Once every row is filled, or after Clear has emptied the table,
        // further calls are dropped.
        if (next < files.getRowCount()) {
            files.setValueAt(status, next, 1);
            next++;
        }
    }

    public void updateProgressbar(int done, int total) {
        // The maximum is set first because the bar's model keeps its value within its range. With
        // the default maximum of 100, setting 150 of 200 before raising the maximum would show 100
        // of 200.
        progressBar.setMaximum(total);
        progressBar.setValue(done);
    }

    /**
     * While a conversion runs, nothing that changes the job or starts another can be used.
     */
    public void setRunningState(boolean running) {
        from.setEnabled(!running);
        to.setEnabled(!running);
        add.setEnabled(!running);
        clear.setEnabled(!running);
        outDir.setEnabled(!running);
        browse.setEnabled(!running);
        start.setEnabled(!running);
    }

    /**
     * Converts every input into the output folder. Without inputs or a folder nothing starts.
     */
    void start() {
        int n = files.getRowCount();
        if (n == 0) {
            logger.warning("Please add the input files!");
            return;
        }
        // Trimming makes a field of only blanks count as empty: "  " becomes "" and gives the
        // warning.
        String folder = outDir.getText().trim();
        if (folder.isEmpty()) {
            logger.warning("Please choose the output folder!");
            return;
        }
        // The paths are copied into a fixed array for the worker, and old statuses are blanked so
        // that a rerun starts with empty cells.
        String[] inputs = new String[n];
        for (int i = 0; i < n; i++) {
            inputs[i] = (String) files.getValueAt(i, 0);
            files.setValueAt("", i, 1);
        }
        // next goes back to the first row so the new run's statuses fill the table from the top.
        // The controls are locked before the worker starts, so the job can't be changed while it
        // runs.
        next = 0;
        progressBar.setValue(0);
        setRunningState(true);
        new ConvertWorker(inputs, (Converter.FileType) from.getSelectedItem(),
                (Converter.FileType) to.getSelectedItem(), folder, this).execute();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A button's action command defaults to its text, so each case has to match the label
        // passed to button() exactly. A renamed button without a matching case does nothing.
        switch (e.getActionCommand()) {
            case "Add files...": {
                JFileChooser chooser = new JFileChooser();
                chooser.setMultiSelectionEnabled(true);
                if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                    addInputs(chooser.getSelectedFiles());
                }
                break;
            }
            case "Clear":
                files.setRowCount(0);
                break;
            case "Browse...": {
                JFileChooser chooser = new JFileChooser();
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                    setOutputFolder(chooser.getSelectedFile().getPath());
                }
                break;
            }
            case "Start":
                start();
                break;
        }
    }
}
