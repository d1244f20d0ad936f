/*
 * Checks the converters between the sequencing formats and NGSML, using files in a temporary
 * folder. toNgsml writes lines as an input file, reads it with NGSIOFactory by the type's text,
 * and converts it with the converter that ConvertFactory gives for that type. The tests then
 * validate that XML with CheckFactory and convert hand-written NGSML back to FASTA, FASTQ and
 * GFF3. They also check that a document of another refFileType is refused.
 */
package cn.edu.lantatec.ngsml.core.conversion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.edu.lantatec.ngsml.core.NGSException;
import cn.edu.lantatec.ngsml.io.NGSIOFactory;
import cn.edu.lantatec.ngsml.io.NGSMLReader;
import cn.edu.lantatec.ngsmllib.CheckFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConverterTest {

    @TempDir
    Path dir;

    /** Reads the input as its format and writes it as NGSML, as RunThread does. */
    private String toNgsml(Converter.FileType type, String... lines) throws Exception {
        // The type's text names both files, so each type gets its own input and output in a test's
        // folder; a second call with the same type overwrites them.
        Path in = dir.resolve("in." + type);
        Files.write(in, List.of(lines));
        String out = dir.resolve(type + ".xml").toString();
        NGSFile file = NGSIOFactory.getInstance().read(in.toString(), type.toString());
        ConvertFactory.getInstance().getConverter(type).convert(file, out);
        return out;
    }

    @Test
    void convertedDocumentsPassTheCheck() throws Exception {
        String fasta = toNgsml(Converter.FileType.FASTA, ">s1 one", "ACGT", ">s2", "GGCC");
        String fastq = toNgsml(Converter.FileType.FASTQ, "@r1", "ACGT", "+", "IIII");
        String sam = toNgsml(Converter.FileType.SAM, "@HD\tVN:1.6",
                "r1\t0\tchr1\t10\t60\t4M\t*\t0\t0\tACGT\t*\tNM:i:0");
        for (String xml : new String[]{fasta, fastq, sam}) {
            // A check result of 0 is taken as a valid document, for each of the three conversions.
            assertEquals(0, CheckFactory.getInstance().check(NGSMLReader.getInstance().read(xml)));
        }
    }

    @Test
    void aConverterRefusesAnotherRefFileType() throws Exception {
        String fastq = toNgsml(Converter.FileType.FASTQ, "@r1", "ACGT", "+", "IIII");
        // Converting a parsed document checks its refFileType, and one made from FASTQ fails with
        // this message.
        NGSException ex = assertThrows(NGSException.class,
                () -> new FastaConverter().convert(NGSMLReader.getInstance().read(fastq)));
        assertEquals("The NGSML file missing attribute: refFileType=\"FASTA\"!", ex.getMessage());

        // without the attribute the streaming reader only logs it
        Path plain = Files.writeString(dir.resolve("plain.xml"), "<ngs><list_of_seqs><seq nid=\"s1\">"
                + "<annotation>s1</annotation><origin>ACGT</origin></seq></list_of_seqs></ngs>");
        // The annotation becomes the header and the origin becomes the sequence; toString adds no
        // line separator after the last line.
        assertEquals(">s1" + System.lineSeparator() + "ACGT",
                new FastaConverter().convert(plain.toString()).toString());
    }

    @Test
    void sequencesInReferencedFilesAreRead() throws Exception {
        Path fasta = Files.write(dir.resolve("ref.fasta"), List.of(">f1", "AAAA", ">f2", "CCCC"));
        Path fastq = Files.write(dir.resolve("ref.fastq"), List.of("@q1", "GGGG", "+", "IIII",
                "@q2", "TTTT", "+", "IIII"));
        // Each file element picks a record of the referenced file by its 1-based no, so no="2"
        // takes f2's CCCC and q2's TTTT. The headers come from the annotations, not from the
        // record names, and only the second reference names a filetype.
        Path xml = Files.writeString(dir.resolve("ref.xml"), "<ngs refFileType=\"FASTA\"><list_of_seqs>"
                + "<seq nid=\"s1\"><annotation>a</annotation><file path=\"" + fasta + "\" no=\"2\"/></seq>"
                + "<seq nid=\"s2\"><annotation>b</annotation><file path=\"" + fastq
                + "\" filetype=\"fastq\" no=\"2\"/></seq></list_of_seqs></ngs>");
        String nl = System.lineSeparator();
        assertEquals(">a" + nl + "CCCC" + nl + ">b" + nl + "TTTT",
                new FastaConverter().convert(xml.toString()).toString());

        // FASTQ reads both the sequence and the quality of a referenced record
        Path fq = Files.writeString(dir.resolve("fq.xml"), "<ngs refFileType=\"FASTQ\"><list_of_seqs>"
                + "<seq nid=\"s1\"><annotation>c</annotation><file path=\"" + fastq + "\" filetype=\"fastq\" no=\"2\"/>"
                + "</seq></list_of_seqs><list_of_quals><qual nid=\"q1\"><file path=\"" + fastq
                + "\" filetype=\"fastq\" no=\"1\"/></qual></list_of_quals><list_of_seqinfos><seqinfo nid=\"i1\">"
                + "<seq seqref=\"s1\"/><qual qualref=\"q1\"/></seqinfo></list_of_seqinfos></ngs>");
        // The seqinfo links s1 and q1, so the record takes its header from annotation c, its bases
        // from FASTQ record 2 and its quality from record 1.
        String record = "@c" + nl + "TTTT" + nl + "+" + nl + "IIII";
        assertEquals(record, new FastqConverter().convert(fq.toString()).toString());
        Path out = dir.resolve("out.fastq");
        new FastqConverter().convert(fq.toString(), out.toString());
        // Written to a file, the same text ends with one line separator.
        assertEquals(record + nl, Files.readString(out));
    }

    @Test
    void gff3ConverterReadsAnNgsmlFile() throws Exception {
        String xml = toNgsml(Converter.FileType.GFF3, "##gff-version 3",
                "ctg1\tsrc\tgene\t1\t100\t.\t+\t.\tID=g1",
                "ctg1\tsrc\tmRNA\t1\t100\t.\t+\t.\tID=m1");
        GFF3File gff3 = (GFF3File) new GFF3Converter().convert(xml);
        assertEquals(String.join(System.lineSeparator(), "##gff-version 3",
                "ctg1\tsrc\tgene\t1\t100\t.\t+\t.\tID=g1",
                "ctg1\tsrc\tmRNA\t1\t100\t.\t+\t.\tID=m1"), gff3.toString());
    }
}
