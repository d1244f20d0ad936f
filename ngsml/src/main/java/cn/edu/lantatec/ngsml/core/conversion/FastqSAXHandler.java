/*
 * Rebuilds FASTQ records from an NGSML document as a dom4j streaming parser reports each finished
 * element, and adds them to the FastqFile given to the constructor. Sequences and their
 * annotations, and quality strings, are cached by their nid as their elements close. Each seqinfo
 * element then joins a cached sequence and quality through its seqref and qualref. Because lookups
 * happen when a seqinfo closes, a seqinfo only finds a seq or qual that appeared earlier in the
 * document.
 */
package cn.edu.lantatec.ngsml.core.conversion;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;

public class FastqSAXHandler implements ElementHandler {

    /**
     * Lookup tables keyed by the nid attribute: sequence text, annotation text used as the record
     * name, and quality text.
     */
    Map<String, String> seqValue = null;
    Map<String, String> seqName = null;
    Map<String, String> qualValue = null;
    /**
     * Receives every completed record; getFastqFile returns this same instance.
     */
    FastqFile ff = null;

    public FastqFile getFastqFile() {
        return ff;
    }

    public FastqSAXHandler(final FastqFile fq) {
        ff = fq;
        this.seqValue = new HashMap<>();
        this.seqName = new HashMap<>();
        this.qualValue = new HashMap<>();
    }

    public void onStart(final ElementPath ep) {
    }

    /**
     * Checks the element path itself, so one instance can be registered for several paths and
     * ignore any others it receives.
     */
    public void onEnd(final ElementPath ep) {

        Element node = ep.getCurrent();
        String nodePath = ep.getPath();

        try {
            if (nodePath.equals("/ngs/list_of_seqs/seq")) {

                String nid = node.attributeValue("nid");
                String annotation = node.elementText("annotation");
                String seq = getSeq(node);

                // A duplicate nid overwrites the earlier entry; a seq without an annotation child
                // stores a null name.
                seqName.put(nid, annotation);
                seqValue.put(nid, seq);

            } else if (nodePath.equals("/ngs/list_of_quals/qual")) {
                String nid = node.attributeValue("nid");
                String qual = getQual(node);

                qualValue.put(nid, qual);
            } else if (nodePath.equals("/ngs/list_of_seqinfos/seqinfo")) {
                // A seqinfo missing its seq or qual child throws NullPointerException here, which
                // the catch below rewraps.
                Element seq = node.element("seq");
                String seqref = seq.attributeValue("seqref");
                Element qual = node.element("qual");
                String qualref = qual.attributeValue("qualref");

                String fqname = seqName.get(seqref);
                String fqseq = seqValue.get(seqref);
                String fqqual = qualValue.get(qualref);

                // Unresolved references skip the record silently; only the name may be null when
                // it is added.
                if (fqseq != null && fqqual != null) {
                    ff.addSeq(fqname, fqseq, fqqual);
                }
            }
        } catch (Exception ex) {
            // Every failure, including those from getSeq and getQual, leaves as an unchecked
            // exception carrying only the original's text.
            throw new UnsupportedOperationException(ex.toString());
        }
        // Removing the processed element keeps the partly built tree from growing with the
        // document; this step is skipped when an exception was thrown.
        node.detach();
    }

    /**
     * Inline origin text wins over a file reference; with neither child present the element is
     * rejected.
     */
    private String getSeq(Element e) throws UnsupportedOperationException,
            Exception {
        Element origin = e.element("origin");
        Element file = e.element("file");
        if (origin != null) {
            return origin.getText();
        } else if (file != null) {
            String path = file.attributeValue("path");
            if (path == null) {
                throw new UnsupportedOperationException(
                        "Missing Attribute: path!");
            }
            String filetype = file.attributeValue("filetype");
            if (filetype == null) {
                filetype = "fasta";
            }
            // no is a 1-based record index; a non-numeric value throws NumberFormatException,
            // which onEnd rewraps.
            String no = file.attributeValue("no");
            if (no == null) {
                no = "1";
            }
            switch (filetype) {
                case "fasta":
                    try {
                        FastaFile f1 = (FastaFile) new FastaFile().read(path);
                        // With no="3" this reads the whole file and returns the sequence at index
                        // 2, so each reference re-parses its file.
                        return f1.getSeqAt(Integer.parseInt(no) - 1);
                    } catch (IOException ex) {
                        throw new UnsupportedOperationException(ex);
                    }

                case "fastq":
                    try {
                        FastqFile f2 = (FastqFile) new FastqFile().read(path);
                        return f2.getSeqAt(Integer.parseInt(no) - 1);
                    } catch (IOException ex) {
                        throw new UnsupportedOperationException(ex);
                    }

                default:
                    throw new UnsupportedOperationException("Unknow file type!");
            }
        } else {
            throw new UnsupportedOperationException(
                    "Missing Element: origin or file!");
        }
    }

    /**
     * Mirrors getSeq, but the default file type is qual and a fastq source yields the quality line
     * rather than the sequence.
     */
    private String getQual(Element e) throws UnsupportedOperationException,
            Exception {
        Element origin = e.element("origin");
        Element file = e.element("file");
        if (origin != null) {
            return origin.getText();
        } else if (file != null) {
            String path = file.attributeValue("path");
            if (path == null) {
                throw new UnsupportedOperationException(
                        "Missing Attribute: path!");
            }
            String filetype = file.attributeValue("filetype");
            if (filetype == null) {
                filetype = "qual";
            }
            String no = file.attributeValue("no");
            if (no == null) {
                no = "1";
            }
            switch (filetype) {
                case "qual":
                    try {
                        // A qual file is parsed with the FASTA reader and the text of the chosen
                        // record is returned as the quality string.
                        FastaFile f1 = (FastaFile) new FastaFile().read(path);
                        return f1.getSeqAt(Integer.parseInt(no) - 1);
                    } catch (IOException ex) {
                        throw new UnsupportedOperationException(ex);
                    }

                case "fastq":
                    try {
                        FastqFile f2 = (FastqFile) new FastqFile().read(path);
                        return f2.getQualAt(Integer.parseInt(no) - 1);
                    } catch (IOException ex) {
                        throw new UnsupportedOperationException(ex);
                    }

                default:
                    throw new UnsupportedOperationException("Unknow file type!");
            }
        } else {
            throw new UnsupportedOperationException(
                    "Missing Element: origin or file!");
        }
    }
}
