/*
 * Holds FASTQ records in two forms. Parsed FastqSeq objects (header without '@', bases, quality)
 * back the getters, addSeq and toString, while raw four-line arrays in seq_lines are filled only
 * by read. read unifies line endings, skips blank lines and groups every four non-blank lines into
 * a record; toString writes the parsed records back out as FASTQ text.
 */
package cn.edu.lantatec.ngsml.core.conversion;

import cn.edu.lantatec.ngsml.util.FileHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * FASTQ file instance.
 */
public class FastqFile extends AbstractNGSFile {

    /**
     * Records added through addSeq go only into this list, so seq_lines, which the streaming
     * converter reads, holds only records that came from read.
     */
    private List<FastqSeq> seqs = new ArrayList<>();
    public ArrayList<String[]> seq_lines = new ArrayList<>();

    public FastqFile() {
        super(Converter.FileType.FASTQ, true);
    }

    List<FastqSeq> getSeqs() {
        return seqs;
    }

    ArrayList<String[]> getSeqsArray() {
        return seq_lines;
    }

    public int getSeqCount() {
        return seqs.size();
    }

    /**
     * An index at or past the end returns "" instead of throwing; a negative index goes to
     * List.get and throws.
     */
    public String getSeqAt(int index) {
        if (index >= seqs.size()) {
            return "";
        }
        return seqs.get(index).seq;
    }

    public String getDesAt(int index) {
        if (index >= seqs.size()) {
            return "";
        }   
        return seqs.get(index).des;
    }

    public String getQualAt(int index) {
        if (index >= seqs.size()) {
            return "";
        }
        return seqs.get(index).qual;
    }

    public void addSeq(String des, String seq, String qual) {
        seqs.add(new FastqSeq(des, seq, qual));
    }

    @Override
    public NGSFile read(String file) throws Exception {
        String des = "";
        String seq = "";
        String des1 = "";
        String qual = "";
        //one sequence comprises four lines
        String fileContent = FileHelper.read(file);
        if (fileContent == null) {
            return null;
        }
        // Turns CRLF into LF so that the split below also handles Windows line endings.
        fileContent = fileContent.replaceAll("(\\r)?\\n", "\n");
        String[] separated = fileContent.split("\n");
        this.seq_lines.clear();
        int lineOrder = 1;
        for (String line : separated) {
            if (line.isEmpty()) {
                continue;
            }
            switch (lineOrder) {
                case 1:

                    des = line;
                    lineOrder = 2;
                    break;
                case 2:
                    seq = line;
                    lineOrder = 3;
                    break;
                case 3:
                    des1 = line;
                    lineOrder = 4;
                    break;
                case 4:
                    qual = line;
                    String[] seq_line = new String[4];
                    seq_line[0] = des;
                    seq_line[1] = seq;
                    seq_line[2] = des1;
                    seq_line[3] = qual;
                    this.seq_lines.add(seq_line);
                    // substring(1) removes the first character of the header, normally '@', so
                    // "@r1 x" is stored as "r1 x"; the third line is kept only in seq_lines.
                    addSeq(des.substring(1), seq, qual);
                    lineOrder = 1;
            }
        }
        return this;
    }

    @Override
    public String toString() {
        // Records are joined with the platform line separator, with no separator after the last
        // one.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < seqs.size(); i++) {
            FastqSeq sq = seqs.get(i);
            sb.append(sq.toString());
            if (i != seqs.size() - 1) {
                sb.append(System.getProperty("line.separator"));
            }
        }
        return sb.toString();
    }

    class FastqSeq {

        String des;
        String seq;
        String qual;

        public FastqSeq(String des, String seq, String qual) {
            this.des = des;
            this.seq = seq;
            this.qual = qual;
        }

        public String getDes() {
            return des;
        }

        public String getSeq() {
            return seq;
        }

        public String getQual() {
            return qual;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public void setSeq(String seq) {
            this.seq = seq;
        }

        public void setQual(String qual) {
            this.qual = qual;
        }

        @Override
        public String toString() {
            return "@" + des + System.getProperty("line.separator")
                    + seq + System.getProperty("line.separator")
                    + "+" + System.getProperty("line.separator")
                    + qual;
        }
    }
}
