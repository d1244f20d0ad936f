/*
 * Exercises RunThread as the command line uses it, calling run() directly so that each conversion
 * finishes on the test thread before the next step. roundTrip converts an input to NGSML with
 * "<type>2ngsml" and back with "ngsml2<type>", into folders that don't exist yet, and the tests
 * compare the lines with the original. Other tests cover how outputs avoid existing files, bare
 * output names, unknown commands and the codes returned by Manager.checkArgs.
 */
package cn.edu.lantatec.ngsml.entrance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The conversions as the command line runs them: one RunThread to NGSML and one back.
 */
class CommandLineTest {

    @TempDir
    Path dir;

    @BeforeAll
    static void startManager() {
        // RunThread reports through Manager.log, which the constructor sets.
        new Manager();
    }

    /**
     * For example, type "fa" with suffix "fasta" runs fa2ngsml from in.fasta to xml/a.xml, then
     * ngsml2fa to back/a.fasta. readAllLines drops the line breaks, so only the lines themselves
     * are compared.
     */
    private List<String> roundTrip(String type, String suffix, String... lines) throws IOException {
        Path in = dir.resolve("in." + suffix);
        Files.write(in, List.of(lines));
        Path xml = dir.resolve("xml/a.xml");
        Path back = dir.resolve("back/a." + suffix);
        new RunThread(in.toString(), xml.toString(), type + "2ngsml").run();
        new RunThread(xml.toString(), back.toString(), "ngsml2" + type).run();
        return Files.readAllLines(back);
    }

    @Test
    void fastaRoundTrip() throws IOException {
        // The description after the name in the first header has to come back unchanged.
        String[] fasta = {">s1 first read", "ACGTACGT", ">s2", "GGCCTTAA"};
        assertEquals(List.of(fasta), roundTrip("fa", "fasta", fasta));
    }

    @Test
    void fastqRoundTrip() throws IOException {
        // quality strings hold characters that XML escapes
        String[] fastq = {"@r1 lane 1", "ACGT", "+", "II<&", "@r2", "GGCC", "+", "#>'\""};
        assertEquals(List.of(fastq), roundTrip("fq", "fastq", fastq));
    }

    @Test
    void samRoundTrip() throws IOException {
        // two reads without quality share one "*" qual element; r1 keeps all its optional fields
        String[] sam = {"@HD\tVN:1.6\tSO:coordinate", "@SQ\tSN:chr1\tLN:1000", "@CO\tfirst\tsecond",
            "r1\t0\tchr1\t10\t60\t4M\t*\t0\t0\tACGT\tIIII\tNM:i:0\tMD:Z:4\tXA:Z:chr2:5",
            "r2\t16\tchr1\t20\t30\t4M\t*\t0\t0\tGGCC\t*",
            "r3\t0\tchr1\t30\t30\t4M\t*\t0\t0\tTTAA\t*"};
        assertEquals(List.of(sam), roundTrip("sam", "sam", sam));
    }

    @Test
    void gff3RoundTrip() throws IOException {
        // the first two rows share one seqid, written once as a seq
        String[] gff3 = {"##gff-version 3",
            "ctg1\tsrc\tgene\t1\t100\t.\t+\t.\tID=g1",
            "ctg1\tsrc\tmRNA\t1\t100\t.\t+\t.\tID=m1;Parent=g1",
            "ctg2\tsrc\tgene\t5\t50\t0.5\t-\t0\tID=g2"};
        assertEquals(List.of(gff3), roundTrip("gff3", "gff3", gff3));
    }

    @Test
    void existingOutputIsNeverOverwritten() throws IOException {
        Path in = dir.resolve("in.fasta");
        Files.write(in, List.of(">s1", "ACGT"));
        Path out = dir.resolve("out/a.xml");
        Files.createDirectories(out.getParent());
        Files.writeString(out, "keep");
        // Each run finds a.xml taken and puts the next free number before the extension, first
        // a_1.xml and then a_2.xml, while the original keeps its text.
        new RunThread(in.toString(), out.toString(), "fa2ngsml").run();
        new RunThread(in.toString(), out.toString(), "fa2ngsml").run();
        assertEquals("keep", Files.readString(out));
        assertTrue(Files.readString(dir.resolve("out/a_1.xml")).contains("ACGT"));
        assertTrue(Files.readString(dir.resolve("out/a_2.xml")).contains("ACGT"));
    }

    @Test
    void aBareOutputNameIsWrittenToTheWorkingDirectory() throws IOException {
        Path in = dir.resolve("in.fasta");
        Files.write(in, List.of(">s1", "ACGT"));
        Path out = Path.of("CommandLineTest-bare.xml").toAbsolutePath();
        try {
            // Only a file name is given. The test resolves it against the working directory in the
            // same way, and the finally block removes it even when the check fails.
            new RunThread(in.toString(), out.getFileName().toString(), "fa2ngsml").run();
            assertTrue(Files.readString(out).contains("<origin>ACGT</origin>"));
        } finally {
            Files.deleteIfExists(out);
        }
    }

    @Test
    void unknownConversionWritesNothing() throws IOException {
        Path in = dir.resolve("in.fasta");
        Files.write(in, List.of(">s1", "ACGT"));
        // fa2fq is not a known conversion, so not even the output folder gets created.
        new RunThread(in.toString(), dir.resolve("out/a.xml").toString(), "fa2fq").run();
        assertFalse(Files.exists(dir.resolve("out")));
    }

    @Test
    void checkArgsCodes() throws Exception {
        Manager manager = new Manager();
        // The codes are 0 with no arguments, 3 for -h, -1 when -i has no value, and 2 once a full
        // command is accepted and its conversion started.
        assertEquals(0, manager.checkArgs(new String[0]));
        assertEquals(3, manager.checkArgs(new String[]{"-h"}));
        assertEquals(-1, manager.checkArgs(new String[]{"-c", "fa2ngsml", "-i"}));

        Path in = dir.resolve("in.fasta");
        Files.write(in, List.of(">s1", "ACGT"));
        Path out = dir.resolve("cli/a.xml");
        String[] args = {"-c", "fa2ngsml", "-i", in.toString(), "-o", out.toString()};
        assertEquals(2, manager.checkArgs(args));
        // the conversion runs on its own thread
        for (int i = 0; i < 100 && !(Files.exists(out) && Files.readString(out).contains("</ngs>")); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.readString(out).contains("<origin>ACGT</origin>"));
    }
}
