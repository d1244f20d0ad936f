/*
 * Converts FASTA data to NGSML documents and back. The root element carries refFileType="FASTA"
 * and holds list_of_seqs/seq elements. Each seq has an nid, an annotation used as the FASTA
 * description, and either inline origin text or a file element pointing at a FASTA or FASTQ file.
 * convert(Document) reads an in-memory document, while convert(String) streams a file through SAX
 * handlers that detach each seq once it is read; both get the sequence text through getSeq. The
 * two-argument forms chain a conversion with a write and return 1.
 */
package cn.edu.lantatec.ngsml.core.conversion;

import cn.edu.lantatec.ngsml.core.NGSException;
import cn.edu.lantatec.ngsml.io.NGSIOFactory;
import cn.edu.lantatec.ngsml.io.NGSMLWriter;
import cn.edu.lantatec.ngsmllib.CheckFactory;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXReader;

/**
 * Convert fasta files to NGSML dom4j doc and inverse.
 */
public class FastaConverter extends AbstractConverter<FastaFile> {

    public FastaConverter() {
        super(Converter.FileType.FASTA);
    }

    @Override
    public NGSFile convert(Document doc) throws NGSException {
        // The default of "" makes a missing attribute fail the same check as a wrong value.
        String refFileTypeValue = doc.getRootElement().attributeValue("refFileType", "");
        if (!refFileTypeValue.equals("FASTA")) {
            throw new NGSException("The NGSML file missing attribute: refFileType=\"FASTA\"!");
        }

        // Matching on name() selects the elements whether or not they carry the NGSML namespace.
        List list = doc.getRootElement().selectNodes("*[name()='list_of_seqs']/*[name()='seq']");
        FastaFile ff = new FastaFile();
        for (Object obj : list) {
            if (obj instanceof Element) {
                Element e = (Element) obj;
                String nid = e.attributeValue("nid");
                if (nid == null) {
                    throw new NGSException("Missing attribute in element seq: nid!");
                }
                Element annotation = e.element("annotation");
                String s = annotation == null ? "" : annotation.getText();
                // The description falls back to the nid when the annotation is absent or has empty
                // text.
                if (s.isEmpty()) {
                    s = nid;
                }

                String seq = null;
                try {
                    seq = getSeq(e);
                } catch (Exception ex) {
                    throw new NGSException(ex.getMessage());
                }

                // A seq that resolves to null or empty text is left out, so the FastaFile can hold
                // fewer entries than the document has seq elements.
                if (seq != null && !seq.isEmpty()) {
                    ff.addSeq(s, seq); // skip invalid sequences.
                }
            }
        }
        return ff;
    }

    @Override
    public NGSFile convert(String file) throws NGSException {
        final FastaFile ff = new FastaFile();
        SAXReader saxReader = new SAXReader();

        // Handler to read in elements of every seq node, then detech it.
        saxReader.addHandler("/ngs/list_of_seqs/seq", new ElementHandler() {

            @Override
            public void onStart(ElementPath elem) {
            }

            // Runs once per completed seq element, so each sequence is added as soon as its
            // closing tag is parsed.
            @Override
            public void onEnd(ElementPath elem) {
                try {
                    Element seqNode = elem.getCurrent();
                    Element annotation = seqNode.element("annotation");
                    // Unlike convert(Document), an annotation that is present but empty yields an
                    // empty description here rather than the nid.
                    String s = annotation == null ? seqNode.attributeValue("nid") : annotation.getText();
                    String seq = getSeq(seqNode);
                    if (seq != null && !seq.isEmpty()) {
                        ff.addSeq(s, seq); // skip invalid sequences.
                    }
                    // Detaching the processed seq stops the document tree from growing with every
                    // sequence read.
                    seqNode.detach();
                } catch (Exception e) {
                    // ElementHandler cannot throw checked exceptions, so failures are wrapped here
                    // and surface from read as the NGSException below.
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
        });
        // This handler fires only when /ngs closes, after every seq has been handled; a wrong
        // refFileType is logged there but does not stop the conversion.
        saxReader.addHandler("/ngs", new RefFileTypeHandler(this));
        try {
            // Do not resolve external entities.
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxReader.read(new File(file));
        } catch (Exception ex) {
            throw new NGSException(ex.toString());
        }
        return ff;
    }

    @Override
    public int convert(String ngsmlFile, String ngsFile) throws NGSException {
        // Reads the NGSML file in streaming mode, then hands the resulting FastaFile to
        // NGSIOFactory to write as the NGS file.
        NGSFile ff = convert(ngsmlFile);
        try {
            NGSIOFactory.getInstance().write(ff, ngsFile);
        } catch (IOException ex) {
            throw new NGSException(ex.toString());
        }
        return 1;
    }

    @Override
    public Document convert(FastaFile file) throws NGSException {
        // Starts from the document that CheckFactory builds and tags its root with
        // refFileType="FASTA".
        Document doc = CheckFactory.getInstance().buildNew();
        Element ngsElement = doc.getRootElement();
        ngsElement.addAttribute("refFileType", "FASTA");

        Element e = doc.getRootElement().addElement("list_of_seqs");
        // The counters are static and shared by every converter instance, so they are reset here
        // to make nids start at s1 for each document; three sequences get s1, s2 and s3.
        resetSequentialNumber();
        for (FastaFile.FastaSeq fs : file.getSeqs()) {
            Element seq = e.addElement("seq");
            seq.addAttribute("nid", getUniqueNid(doc));
            Element annotation = seq.addElement("annotation");
            // getDes and getSeq supply the description and a sequence already stripped of tabs and
            // line breaks.
            annotation.setText(fs.getDes());
            Element origin = seq.addElement("origin");
            origin.setText(fs.getSeq());
        }
        return doc;
    }

    @Override
    public int convert(FastaFile file, String outputFile) throws NGSException {
        Document doc = convert(file);
        try {
            NGSMLWriter.getInstance().write(doc, outputFile);
        } catch (IOException ex) {
            throw new NGSException(ex.toString());
        }
        return 1;
    }

    /**
     * Read fastafile form a given node.
     *
     * @param e a node in NGSML document.
     * @return The sequence of the node.
     */
    private String getSeq(Element e) throws NGSException, IOException, Exception {
        // origin takes priority over file. For file, filetype defaults to fasta and the 1-based
        // index no defaults to 1, so no="3" reads the third record through getSeqAt(2).
        Element origin = e.element("origin");
        Element file = e.element("file");
        if (origin != null) {
            return origin.getText();
        } else if (file != null) {
            String path = file.attributeValue("path");
            if (path == null) {
                throw new NGSException("Missing attribute in element file: path!");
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
                    FastaFile f1 = (FastaFile) new FastaFile().read(path);
                    // For FASTA, an index past the last record returns "", which the callers then
                    // skip.
                    return f1.getSeqAt(Integer.parseInt(no) - 1);
                case "fastq":
                    FastqFile f2 = (FastqFile) new FastqFile().read(path);
                    return f2.getSeqAt(Integer.parseInt(no) - 1);
                default:
                    throw new NGSException("Unknow file type!");
            }
        } else {
            throw new NGSException("Missing Element: origin or file!");
        }
    }
}
