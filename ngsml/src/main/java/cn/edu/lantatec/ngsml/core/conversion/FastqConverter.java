/*
 * Converts FASTQ data to and from NGSML XML: a FastqFile becomes an in-memory dom4j Document or is
 * streamed to an XML file through a SAX TransformerHandler, and NGSML becomes a FastqFile again
 * (from a Document or from a parsed file) or is written straight out as FASTQ text. Each NGSML
 * document holds three sibling lists: seq elements with annotation and origin, qual elements with
 * origin, and seqinfo elements whose seqref and qualref attributes pair one seq with one qual by
 * nid. The reading paths get a seq or qual payload either from inline origin text or from an
 * external file element, through getSeq and getQual. The nid helpers from the base class are reset
 * before each list is generated.
 */
package cn.edu.lantatec.ngsml.core.conversion;

import cn.edu.lantatec.ngsml.core.NGSException;
import cn.edu.lantatec.ngsmllib.CheckFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * <p>
 * NGS FASTQ Converter. This converter can be used for parsing NGS FASTQ file
 * format and generating the format which is compliant with ngsml file. </p>
 */
public class FastqConverter extends AbstractConverter<FastqFile> {

    
    /**
     * Passes the FASTQ file type to the AbstractConverter constructor.
     */
    public FastqConverter() {
        super(Converter.FileType.FASTQ);

    }

    /**
     * Builds the NGSML tree in memory from the parsed records returned by getSeqs. For every
     * record it creates one seq, one qual and one seqinfo, each with its own nid from
     * getUniqueNid, and the seqinfo points back at the first two. The three elements go under
     * separate list parents, so the output groups all seqs, then all quals, then all seqinfos,
     * even though each trio is created in one loop pass.
     */
    @Override
    public Document convert(FastqFile file) throws NGSException {
        Document doc = CheckFactory.getInstance().buildNew();
        Element ngsElement = doc.getRootElement();
        ngsElement.addAttribute("refFileType", "FASTQ");

        Element seqs = doc.getRootElement().addElement("list_of_seqs");
        Element quals = doc.getRootElement().addElement("list_of_quals");
        Element seqinfos = doc.getRootElement().addElement("list_of_seqinfos");

        this.resetSequentialNumber();
        for (FastqFile.FastqSeq fs : file.getSeqs()) {
            Element seq = seqs.addElement("seq");
            // The seq and qual nids are kept in locals because the seqinfo built at the end of
            // this iteration must reference them.
            String seqnid = this.getUniqueNid(doc);
            seq.addAttribute("nid", seqnid);
            Element annotation = seq.addElement("annotation");
            // getDes returns the header without its leading '@', because FastqFile.read strips it
            // with substring(1).
            annotation.setText(fs.getDes());
            Element origin = seq.addElement("origin");
            origin.setText(fs.getSeq());

            Element qual = quals.addElement("qual");
            String qualnid = this.getUniqueNid(doc);
            qual.addAttribute("nid", qualnid);
            Element qualOrigin = qual.addElement("origin");
            qualOrigin.setText(fs.getQual());

            Element seqinfo = seqinfos.addElement("seqinfo");
            seqinfo.addAttribute("nid", this.getUniqueNid(doc));
            Element seqRef = seqinfo.addElement("seq");
            seqRef.addAttribute("seqref", seqnid);
            Element qualRef = seqinfo.addElement("qual");
            qualRef.addAttribute("qualref", qualnid);
        }
        return doc;

    }

    /**
     * Streams the same NGSML structure to output_file as SAX events, so no second copy of the data
     * is built as a tree. It reads the raw four-line records from getSeqsArray, which
     * FastqFile.read fills, and walks them three times, once per list. It returns 1 on success.
     * Configuration, file, I/O and SAX errors are printed and turned into -1, so none of them
     * reaches the caller.
     */
    @Override
    public int convert(FastqFile file, String output_file) throws NGSException {

        SAXTransformerFactory tff = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
        try {
            TransformerHandler handler = tff.newTransformerHandler();
            Transformer tr = handler.getTransformer();
            tr.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            tr.setOutputProperty(OutputKeys.INDENT, "yes");
            File f = new File(output_file);
            if (!f.exists()) {
                f.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(f);
            Result result = new StreamResult(fos);
            handler.setResult(result);

            // startDocument must come before any element, and endDocument finishes the output
            // before the stream is flushed and closed.
            handler.startDocument();

            AttributesImpl attr = new AttributesImpl();
            attr.clear();
            // Root attributes are given by raw qualified name with empty namespace URIs, so the
            // xmlns and xsi declarations are written as plain attributes on the ngs element.
            attr.addAttribute("", "", "xmlns", "", "http://www.sysbio.org.cn/ngsml/version1");
            attr.addAttribute("", "", "version", "", "2.0");
            attr.addAttribute("", "", "xmlns:xsi", "", "http://www.w3.org/2001/XMLSchema-instance");
            attr.addAttribute("", "", "xsi:schemaLocation", "", "http://www.sysbio.org.cn/ngsml/version1 http://www.sysbio.org.cn/ngsml/ngsml.xsd");
            attr.addAttribute("", "", "refFileType", "", "FASTQ");
            handler.startElement("", "", "ngs", attr);
            attr.clear();
            handler.startElement("", "", "list_of_seqs", attr);
            this.resetSequentialNumber();
            String nid = "";
            for (String[] seqLine : file.getSeqsArray()) {
                nid = this.getUniqueNid(null);
                attr.clear();
                attr.addAttribute("", "", "nid", "", nid);
                handler.startElement("", "", "seq", attr);

                attr.clear();
                handler.startElement("", "", "annotation", attr);
                // seqLine[0] is the header line; starting at offset 1 with length-1 characters
                // drops the leading '@', so "@read1" is written as "read1". FastqFile.read skips
                // empty lines, so every stored header has at least one character.
                handler.characters(seqLine[0].toCharArray(), 1, seqLine[0].length() - 1);
                handler.endElement("", "", "annotation");

                handler.startElement("", "", "origin", attr);
                handler.characters(seqLine[1].toCharArray(), 0, seqLine[1].length());
                handler.endElement("", "", "origin");

                handler.endElement("", "", "seq");
            }
            handler.endElement("", "", "list_of_seqs");

            attr.clear();
            handler.startElement("", "", "list_of_quals", attr);
            this.resetSequentialNumber();
            for (String[] seqLine : file.getSeqsArray()) {
                nid = this.getUniqueQualNid(null);
                attr.clear();
                attr.addAttribute("", "", "nid", "", nid);
                handler.startElement("", "", "qual", attr);
                attr.clear();
                handler.startElement("", "", "origin", attr);
                // Index 3 holds the quality line; index 2, the '+' separator line, is never
                // written.
                handler.characters(seqLine[3].toCharArray(), 0, seqLine[3].length());
                handler.endElement("", "", "origin");
                handler.endElement("", "", "qual");
            }
            handler.endElement("", "", "list_of_quals");

            attr.clear();
            handler.startElement("", "", "list_of_seqinfos", attr);
            this.resetSequentialNumber();
            // References are rebuilt from a counter that starts at 1 instead of reusing the nids
            // emitted in the earlier passes, so the third record gets seqref "s3" and qualref
            // "q3".
            int count = 1;
            for (String[] seqLine : file.getSeqsArray()) {
                attr.clear();
                attr.addAttribute("", "", "nid", "", this.getUniqueSeqinfoNid(null));
                handler.startElement("", "", "seqinfo", attr);
                attr.clear();
                attr.addAttribute("", "", "seqref", "", "s" + String.valueOf(count));
                handler.startElement("", "", "seq", attr);
                handler.endElement("", "", "seq");
                attr.clear();
                attr.addAttribute("", "", "qualref", "", "q" + String.valueOf(count));
                handler.startElement("", "", "qual", attr);
                handler.endElement("", "", "qual");
                handler.endElement("", "", "seqinfo");
                count++;
            }
            handler.endElement("", "", "list_of_seqinfos");

            handler.endElement("", "", "ngs");
            handler.endDocument();
            fos.flush();
            fos.close();

            return 1;
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
            return -1;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } catch (SAXException e) {
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * Rebuilds a FastqFile from an NGSML tree in three passes. First the seqs and the quals are
     * gathered into maps keyed by nid; then each seqinfo looks up its seqref and qualref and adds
     * one record. Records therefore come out in seqinfo order, not seq order, and a seqinfo whose
     * references resolve to nothing is dropped without an error.
     */
    @Override
    public NGSFile convert(Document doc) throws NGSException {
        // A missing refFileType defaults to the empty string, so a missing value and a different
        // value are both rejected.
        String refFileTypeValue = doc.getRootElement().attributeValue("refFileType", "");
        if (!refFileTypeValue.equals("FASTQ")) {
            throw new NGSException("The NGSML file missing attribute: refFileType=\"FASTQ\"!");
        }
        // map holds both sequence and quality text keyed by nid, so nids must be distinct across
        // the two lists or a qual replaces the seq that has the same nid. mapSeqName holds the
        // annotation stored for each nid.
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> mapSeqName = new HashMap<String, String>();
        // Matching on name() finds the elements even when they sit in the default ngsml namespace,
        // which a plain XPath step would not match.
        List listseq = doc.getRootElement().selectNodes("*[name()='list_of_seqs']/*[name()='seq']");
        FastqFile ff = new FastqFile();
        for (Object obj : listseq) {
            if (obj instanceof Element) {
                Element e = (Element) obj;
                String nid = e.attributeValue("nid");
                if (nid == null) {
                    throw new NGSException("Missing Attribute: nid!");
                }
                String annotation = "";
                Element annotationElement = e.element("annotation");
                if (annotationElement != null) {
                    annotation = annotationElement.getText();
                }
                String seq = null;
                try {
                    // getSeq may read an external file; any failure there is rethrown as an
                    // NGSException that carries only the message.
                    seq = this.getSeq(e);
                } catch (IOException ex) {
                    throw new NGSException(ex.getMessage());
                } catch (Exception ex) {
                    throw new NGSException(ex.getMessage());
                }
                // Elements whose resolved text is empty are kept out of the maps, so any seqinfo
                // that references them is skipped later.
                if (seq != null && !seq.isEmpty()) {
                    map.put(nid, seq);
                    mapSeqName.put(nid, annotation);
                }
            }
        }
        List listqual = doc.getRootElement().selectNodes("*[name()='list_of_quals']/*[name()='qual']");
        for (Object obj : listqual) {
            if (obj instanceof Element) {
                Element e = (Element) obj;
                String nid = e.attributeValue("nid");
                if (nid == null) {
                    throw new NGSException("Missing Attribute: nid!");
                }
                String annotation = "";
                Element annotationElement = e.element("annotation");
                if (annotationElement != null) {
                    annotation = annotationElement.getText();
                }
                String qual = null;
                try {
                    qual = this.getQual(e);
                } catch (IOException ex) {
                    throw new NGSException(ex.getMessage());
                } catch (Exception ex) {
                    throw new NGSException(ex.getMessage());
                }
                if (qual != null && !qual.isEmpty()) {
                    map.put(nid, qual);
                    mapSeqName.put(nid, annotation);
                }
            }
        }
        List listseqinfo = doc.getRootElement().selectNodes("*[name()='list_of_seqinfos']/*[name()='seqinfo']");
        for (Object obj : listseqinfo) {
            if (obj instanceof Element) {
                Element e = (Element) obj;

                String nid = e.attributeValue("nid");
                if (nid == null) {
                    throw new NGSException("Missing Attribute: nid!");
                }

                // Both child elements and their reference attributes are required; if any is
                // missing, the whole conversion aborts with NGSException.
                Element seq = e.element("seq");
                if (seq == null) {
                    throw new NGSException("Missing Element: seq!");
                }
                String seqref = seq.attributeValue("seqref");
                if (seqref == null || seqref.isEmpty()) {
                    throw new NGSException("Missing Attribute: seqref!");
                }

                Element qual = e.element("qual");
                if (qual == null) {
                    throw new NGSException("Missing Element: qual!");
                }
                String qualref = qual.attributeValue("qualref");
                if (qualref == null || qualref.isEmpty()) {
                    throw new NGSException("Missing Attribute: qualref!");
                }
                // name is set whenever pseq is, because both maps are filled together under the
                // same nid.
                String name = mapSeqName.get(seqref);
                String pseq = map.get(seqref);
                String pqual = map.get(qualref);
                if (pseq != null && pqual != null) {
                    ff.addSeq(name, pseq, pqual);
                }
            }
        }
        return ff;

    }

    /**
     * Parses the NGSML file as a SAX stream, with one FastqSAXHandler, which is given ff,
     * registered on the seq, qual and seqinfo paths. The paths are absolute, unprefixed names from
     * the ngs root. Parse failures are rethrown as NGSException carrying the original exception's
     * text.
     */
    @Override
    public NGSFile convert(String file) throws NGSException {
        FastqFile ff = new FastqFile();
        SAXReader saxReader = new SAXReader();
        try {
            // do not resolve external entities or DTDs
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            ElementHandler fastqElementHandler = new FastqSAXHandler(ff);
            saxReader.addHandler("/ngs/list_of_seqs/seq", fastqElementHandler);
            saxReader.addHandler("/ngs/list_of_quals/qual", fastqElementHandler);
            saxReader.addHandler("/ngs/list_of_seqinfos/seqinfo", fastqElementHandler);

            saxReader.read(new File(file));
        } catch (DocumentException | UnsupportedOperationException | SAXException ex) {
            throw new NGSException(ex.toString());
        }

        return ff;

    }

    /**
     * Converts an NGSML file straight to FASTQ text without keeping the full tree. The seq and
     * qual handlers cache text by nid, and the seqinfo handler writes one four-line record as soon
     * as its element ends. This relies on document order: a seqinfo can only use seqs and quals
     * that appeared before it, and a reference that resolves to nothing becomes an empty string
     * rather than an error. Returns 1; every failure, including those thrown inside handlers,
     * surfaces as NGSException.
     */
    @Override
    public int convert(String ngsml_file, String ngs_file) throws NGSException {
        // try-with-resources closes fw even when parsing fails; the explicit flush and close after
        // a successful read come before that automatic close.
        try (FileWriter fw = new FileWriter(ngs_file)) {
            SAXReader saxReader = new SAXReader();
            // do not resolve external entities or DTDs
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // The maps are final so the anonymous handlers can capture them. The containsKey
            // checks below keep the first value seen for each nid and ignore later duplicates.
            final HashMap<String, String> annotationMap = new HashMap<String, String>();
            final HashMap<String, String> originMap = new HashMap<String, String>();
            final HashMap<String, String> qualMap = new HashMap<String, String>();
            saxReader.addHandler("/ngs/list_of_seqs/seq", new ElementHandler() {
                @Override
                public void onStart(ElementPath ep) {
                }

                @Override
                public void onEnd(ElementPath elem) {
                    Element seqNode = elem.getCurrent();
                    String nid = seqNode.attributeValue("nid");
                    Element annotation = seqNode.element("annotation");
                    if (annotation != null) {
                        String a_text = annotation.getText();
                        if (!annotationMap.containsKey(nid)) {
                            annotationMap.put(nid, a_text);
                        }
                    }
                    String o_text;
                    try {
                        o_text = getSeq(seqNode);
                    } catch (Exception ex) {
                        // onEnd cannot throw checked exceptions, so failures are wrapped in
                        // RuntimeException and end up in the outer catch (Exception).
                        throw new RuntimeException(ex.getMessage(), ex);
                    }
                    if (!originMap.containsKey(nid)) {
                        originMap.put(nid, o_text);
                    }
                    // Detaching the finished element stops the dom4j tree from growing with the
                    // input; only the cached strings are kept.
                    seqNode.detach();
                }
            });
            saxReader.addHandler("/ngs/list_of_quals/qual", new ElementHandler() {
                @Override
                public void onStart(ElementPath ep) {
                }

                @Override
                public void onEnd(ElementPath elem) {
                    Element qualNode = elem.getCurrent();
                    String nid = qualNode.attributeValue("nid");
                    String qualText;
                    try {
                        qualText = getQual(qualNode);
                    } catch (Exception ex) {
                        throw new RuntimeException(ex.getMessage(), ex);
                    }
                    if (!qualMap.containsKey(nid)) {
                        qualMap.put(nid, qualText);
                    }
                    qualNode.detach();
                }
            });

            saxReader.addHandler("/ngs/list_of_seqinfos/seqinfo", new ElementHandler() {
                @Override
                public void onStart(ElementPath ep) {
                }

                @Override
                public void onEnd(ElementPath elem) {
                    String seq_value = "";
                    String anno_value = "";
                    String qual_value = "";
                    Element seqNode = elem.getCurrent();
                    Element seq = seqNode.element("seq");
                    // seqref also keys the annotation map, because annotations are stored under
                    // the seq's nid. A seqinfo without a seq or qual child throws
                    // NullPointerException here, which the outer catch reports as NGSException.
                    String nid = seq.attributeValue("seqref");
                    if (originMap.containsKey(nid)) {
                        seq_value = originMap.get(nid);
                    }
                    if (annotationMap.containsKey(nid)) {
                        anno_value = annotationMap.get(nid);

                    }
                    Element qual = seqNode.element("qual");
                    nid = qual.attributeValue("qualref");
                    if (qualMap.containsKey(nid)) {
                        qual_value = qualMap.get(nid);
                    }
                    try {
                        // Writes one FASTQ record using the platform line separator, for example
                        // "@read1", "ACGT", "+", "IIII" on four lines.
                        fw.append("@" + anno_value + System.getProperty("line.separator")
                                + seq_value + System.getProperty("line.separator")
                                + "+" + System.getProperty("line.separator")
                                + qual_value
                                + System.getProperty("line.separator"));
                    } catch (IOException ex) {
                        // UncheckedIOException carries the write failure out through the SAX parse
                        // to the outer catch.
                        throw new UncheckedIOException(ex);
                    }

                    seqNode.detach();
                }
            });

            // All three handlers run during this call, so the output is written while parsing.
            saxReader.read(new File(ngsml_file));
            fw.flush();
            fw.close();
            return 1;
        } catch (DocumentException ex) {
            throw new NGSException(ex.toString());
        } catch (IOException ex) {
            throw new NGSException(ex.toString());
        } catch (Exception ex) {
            throw new NGSException(ex.toString());
        }

    }

    /**
     * Gets the bases of a seq element. Inline origin text takes priority; otherwise a file child
     * names an external file, which is read again on every call. filetype defaults to "fasta", and
     * no is a 1-based record number that defaults to "1", so no="3" reads index 2. A non-numeric
     * no throws NumberFormatException; an unknown filetype, or having neither child, raises
     * NGSException.
     */
    private String getSeq(Element e) throws NGSException, IOException, Exception {
        Element origin = e.element("origin");
        Element file = e.element("file");
        if (origin != null) {
            return origin.getText();
        } else if (file != null) {
            String path = file.attributeValue("path");
            if (path == null) {
                throw new NGSException("Missing Attribute: path!");
            }
            String filetype = file.attributeValue("filetype");
            if (filetype == null) {
                filetype = "fasta";
            }
            String no = file.attributeValue("no");
            if (no == null) {
                no = "1";
            }
            switch (filetype) {
                case "fasta":
                    FastaFile fastaFile = (FastaFile) (new FastaFile().read(path));
                    return fastaFile.getSeqAt(Integer.parseInt(no) - 1);
                case "fastq":
                    FastqFile fastqFile = (FastqFile) (new FastqFile().read(path));
                    return fastqFile.getSeqAt(Integer.parseInt(no) - 1);

                default:
                    throw new NGSException("Unknow file type!");
            }
        } else {
            throw new NGSException("Missing Element: origin or file!");
        }
    }

    /**
     * Works like getSeq but returns quality text, with filetype defaulting to "qual". A "qual"
     * file is read with FastaFile and the numbered record's sequence text is returned; a "fastq"
     * file gives the quality line of the numbered record.
     */
    private String getQual(Element e) throws NGSException, IOException, Exception {
        Element origin = e.element("origin");
        Element file = e.element("file");
        if (origin != null) {
            return origin.getText();
        } else if (file != null) {
            String path = file.attributeValue("path");
            if (path == null) {
                throw new NGSException("Missing Attribute: path!");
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
                    FastaFile fastaFile = (FastaFile) (new FastaFile().read(path));
                    return fastaFile.getSeqAt(Integer.parseInt(no) - 1);
                case "fastq":
                    FastqFile fastqFile = (FastqFile) (new FastqFile().read(path));
                    return fastqFile.getQualAt(Integer.parseInt(no) - 1);

                default:
                    throw new NGSException("Unknow file type!");
            }
        } else {
            throw new NGSException("Missing Element: origin or file!");
        }
    }

}
