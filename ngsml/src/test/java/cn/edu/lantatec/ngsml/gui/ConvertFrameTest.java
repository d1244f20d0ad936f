/*
 * Drives ConvertFrame on the event thread through invokeAndWait, with a new frame and an empty out
 * folder for each test. It then polls the status label and the row statuses while the conversion
 * runs in the background. status reads either one and carries the value back out of the event
 * thread.
 */
package cn.edu.lantatec.ngsml.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.edu.lantatec.ngsml.core.conversion.FastaConverter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Needs a display, e.g. xvfb-run.
 */
class ConvertFrameTest {

    @TempDir
    Path dir;

    private ConvertFrame frame;
    private Path out;

    @BeforeEach
    void setUp() throws Exception {
        out = Files.createDirectory(dir.resolve("out"));
        SwingUtilities.invokeAndWait(() -> frame = new ConvertFrame());
    }

    @AfterEach
    void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    private String status(int row) throws Exception {
        AtomicReference<String> s = new AtomicReference<>();
        // A negative row reads the status label instead of a table cell.
        SwingUtilities.invokeAndWait(() -> s.set(row < 0 ? frame.getStatus() : frame.getStatus(row)));
        return s.get();
    }

    @Test
    void startConvertsEachInputAndMarksItsRow() throws Exception {
        File a = Files.writeString(dir.resolve("a.fasta"), ">a1\nACGT\n>a2\nGGCC\n").toFile();
        File b = Files.writeString(dir.resolve("b.fasta"), ">b1\nTTAA\n").toFile();
        // The missing file has to fail while the two real ones finish, each keeping its own row.
        File missing = dir.resolve("missing.fasta").toFile();
        SwingUtilities.invokeAndWait(() -> {
            frame.addInputs(new File[]{a, b, missing});
            frame.setOutputFolder(out.toString());
            frame.start();
        });
        // The label and the last row are updated separately, so the loop waits for both, up to 200
        // times 50 ms, about 10 s.
        for (int i = 0; i < 200 && !(status(-1).startsWith("Done!") && !status(2).isEmpty()); i++) {
            Thread.sleep(50);
        }
        assertEquals("Finish", status(0));
        assertEquals("Finish", status(1));
        assertEquals("Failed", status(2));
        String nl = System.lineSeparator();
        // Each output is named by its input's base name plus ".XML", and converting it back yields
        // the original records.
        assertEquals(">a1" + nl + "ACGT" + nl + ">a2" + nl + "GGCC",
                new FastaConverter().convert(out.resolve("a.XML").toString()).toString());
        assertEquals(">b1" + nl + "TTAA",
                new FastaConverter().convert(out.resolve("b.XML").toString()).toString());
    }

    @Test
    void moreThanAHundredInputsAllFinish() throws Exception {
        // 101 inputs go past a JProgressBar's default maximum of 100, and row 100 is the last one.
        File[] inputs = new File[101];
        for (int i = 0; i < inputs.length; i++) {
            inputs[i] = Files.writeString(dir.resolve("f" + i + ".fasta"), ">s\nACGT\n").toFile();
        }
        SwingUtilities.invokeAndWait(() -> {
            frame.addInputs(inputs);
            frame.setOutputFolder(out.toString());
            frame.start();
        });
        for (int i = 0; i < 400 && !status(-1).startsWith("Done!"); i++) {
            Thread.sleep(50);
        }
        assertEquals("Finish", status(100));
    }

    @Test
    void startWithoutInputsStartsNothing() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            frame.setOutputFolder(out.toString());
            frame.start();
        });
        // The empty task runs after the label update that the log handler queued during start, so
        // the warning is showing before it is read.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("Please add the input files!", status(-1));
        // Nothing was written to the output folder.
        assertEquals(0, out.toFile().list().length);
    }
}
