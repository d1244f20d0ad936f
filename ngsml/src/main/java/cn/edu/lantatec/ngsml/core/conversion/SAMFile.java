/*
 * Holds a SAM file as header entries and alignment rows, filled either by read from a text file or
 * by addHeader and addLine from other code, and writes both back as tab-separated text in
 * toString. Each SAMHeader prints its tag and a prebuilt text string, and each SAMLine prints its
 * column list. read appends to whatever the lists already hold, so a second call on the same
 * object adds rows rather than replacing them.
 */
package cn.edu.lantatec.ngsml.core.conversion;

import cn.edu.lantatec.ngsml.util.DataHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class SAMFile extends AbstractNGSFile {

    private List<SAMHeader> header = new ArrayList<SAMHeader>();
    private List<SAMLine>  alignment = new ArrayList<SAMLine>();

    public SAMFile() {
        super(Converter.FileType.SAM, true);
    }

    List<SAMHeader> getHeader() {
        return header;
    }

    List<SAMLine> getAlignment() {
        return alignment;
    }

    public void addHeader(String tag, Map<String, String> attrs) {
        SAMHeader h = new SAMHeader(tag);
        h.setAttrs(DataHelper.cloneMap(attrs));
        // toString writes the text, so the attributes become its TAG:VALUE fields.
        StringJoiner text = new StringJoiner("\t");
        for (Map.Entry<String, String> attr : attrs.entrySet()) {
            text.add(attr.getKey() + ":" + attr.getValue());
        }
        h.setText(text.toString());
        header.add(h);
    }

    public void addHeader(String tag, String text) {
        SAMHeader h = new SAMHeader(tag);
        h.setText(text);
        header.add(h);
    }

    public void addLine(List<String> cols) {
        alignment.add(new SAMLine(DataHelper.cloneList(cols)));
    }

    /**
     * Row and column are zero-based; a row outside the alignment list throws
     * IndexOutOfBoundsException.
     */
    public String getValueAt(int row, int col) {
        return alignment.get(row).getValueAt(col);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (SAMHeader head : header) {
            sb.append(head.toString()).append(System.getProperty("line.separator"));
        }
        for (int i = 0; i < alignment.size(); i++) {
            sb.append(alignment.get(i).toString());
            if (i != alignment.size() - 1) {
                sb.append(System.getProperty("line.separator"));
            }
        }
        return sb.toString();
    }


    @Override
    public NGSFile read(String file) throws IOException {
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line = null;
            while ((line = br.readLine()) != null) {
                // Trimming strips surrounding spaces and tabs, so empty trailing columns are lost
                // and whitespace-only lines are skipped as empty.
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                if (line.startsWith("@")) {
                    header.add(readHeader(line));
                } else {
                    alignment.add(readAlignment(line));
                }
            }
        }
        return this;
    }

    private SAMHeader readHeader(String line) {
        String[] cols = line.split("\t");
        // The first tab-separated field is the record tag such as "@HD"; only the text is filled
        // here, and attrs stays empty.
        String tag = cols[0];
        SAMHeader head = new SAMHeader(tag);
        if (tag.equals("@CO")) {
            // The comment is the rest of the line, tabs included, and may be empty.
            head.setText(cols.length > 1 ? line.substring(tag.length() + 1) : "");
        } else {
            // Other headers rejoin the fields after the tag with tabs, e.g. "@SQ\tSN:chr1\tLN:100"
            // keeps the text "SN:chr1\tLN:100".
            StringBuilder strValue = new StringBuilder();
            for (int i = 1; i < cols.length; i++) {
                strValue.append(cols[i]);
                if (i != cols.length - 1) {
                    strValue.append("\t");
                }
            }
            head.setText(strValue.toString());
        }
        return head;
    }

    private SAMLine readAlignment(String line) {
        // Arrays.asList gives a fixed-size list backed by the split array, so setValueAt works on
        // these rows but adding a column would throw UnsupportedOperationException.
        String[] cols = line.split("\t");
        return new SAMLine(Arrays.asList(cols));
    }

    class SAMHeader {
        private String tag = "";
        /**
         * Filled only through setAttrs or putAttr; toString ignores it and prints text instead.
         */
        private Map<String, String> attrs = new LinkedHashMap<String, String>();
        private String text = "";

        public SAMHeader(String tag) {
            this.tag = tag;
        }

        public void putAttr(String name, String value) {
            attrs.put(name, value);
        }

        public String getTag() {
            return tag;
        }

        public String getAttr(String name) {
            return attrs.get(name);
        }

        public Map<String, String> getAttrs() {
            return attrs;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            // Prints the tag, a tab and the text, so a header with empty text ends in a tab.
            StringBuilder sb = new StringBuilder();
            sb.append(tag);
            sb.append("\t");
            sb.append(text);
            return sb.toString();
        }

        void setAttrs(Map<String, String> attrs) {
            this.attrs = attrs;
        }
    }

    class SAMLine {
        private List<String> cols = new ArrayList<String>();

        public SAMLine() {

        }

        public SAMLine(List<String> cols) {
            this.cols = cols;
        }

        public String getValueAt(int col) {
            return cols.get(col);
        }

        public void setValueAt(int col, String value) {
            cols.set(col, value);
        }

        public List<String> getCols() {
            return cols;
        }

        public int getColCount() {
            return cols.size();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // Appending a tab after each column and trimming removes the final tab, e.g. [r1, 0,
            // *] gives "r1\t0\t*"; the trim also drops whitespace or empty columns at either end.
            for (String col : cols) {
                sb.append(col).append("\t");
            }
            return sb.toString().trim();
        }
    }
}
