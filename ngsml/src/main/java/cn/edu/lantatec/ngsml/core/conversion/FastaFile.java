/*
 * Holds FASTA records as an ordered list of description and sequence pairs that can be filled by
 * read, by addSeq or by a converter. read parses headers starting with '>' and joins the sequence
 * lines under each header. toString writes the records back as FASTA text, and the inner FastaSeq
 * stores one record and strips line breaks when its sequence is requested.
 */
package cn.edu.lantatec.ngsml.core.conversion;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fasta file class:
 */
public class FastaFile extends AbstractNGSFile {

    private List<FastaSeq> seqs;

    public FastaFile() {
        super(Converter.FileType.FASTA, true);
        seqs = new ArrayList<>();
    }

    /**
     * Returns the live list, so callers in the package can change the records directly.
     */
    List<FastaSeq> getSeqs() {
        return seqs;
    }

    public int getSeqCount() {
        return seqs.size();
    }

    /**
     * An index at or past the end yields "" instead of throwing.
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

    public void addSeq(String des, String seq) {
        seqs.add(new FastaSeq(des, seq));
    }

    @Override
    public NGSFile read(String file) throws IOException {
        String des = null;
        String line;
        StringBuilder seq = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            while ((line = br.readLine()) != null) {
                if (line.isEmpty()) { // skip empty lines.
                    continue;
                }
                if (line.startsWith(">")) {
                    // A new header closes the record being built, if any.
                    if (des != null) {
                        FastaSeq fa = new FastaSeq(des, seq.toString());
                        seqs.add(fa);
                        des = null;
                        seq = new StringBuilder();
                    }
                    if (line.length() > 1) {
                        des = line.substring(1);
                    } else {
                        des = "";
                    }
                } else {
                    // Lines are trimmed, so whitespace-only lines are dropped along with empty
                    // ones.
                    line = line.trim();
                    if (!line.isEmpty()) {
                        if (seq.length() > 0) {
                            seq.append(System.getProperty("line.separator"));
                        }
                        seq.append(line);
                    }
                }
            }
        }
        // The last record has no following header to flush it, so it is added here.
        if (des != null) {
            FastaSeq fa = new FastaSeq(des, seq.toString());
            seqs.add(fa);
        }
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < seqs.size(); i++) {
            FastaSeq sq = seqs.get(i);
            sb.append(sq.toString());
            if (i != seqs.size() - 1) {
                sb.append(System.getProperty("line.separator"));
            }
        }
        return sb.toString();
    }

    class FastaSeq {

        private String des;
        private String seq;

        FastaSeq(String des, String seq) {
            this.des = des;
            this.seq = seq;
        }

        public String getDes() {
            return des;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public String getSeq() {
            // Remove tabs and line breaks (\n, \r\n).
            seq = seq.replaceAll("[\\t\\r\\n]", "");
            return seq;
        }

        public void setSeq(String seq) {
            this.seq = seq;
        }

        @Override
        public String toString() {
            return ">" + des + System.getProperty("line.separator") + seq;
        }
    }
}
