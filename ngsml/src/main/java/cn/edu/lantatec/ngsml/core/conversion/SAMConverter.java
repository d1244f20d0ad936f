/*
 * Converts between an in-memory SAM model and an NGSML XML document, in both directions.
 * convert(SAMFile) builds a dom4j tree in which every read becomes a seq, a qual and a seqinfo
 * that point to each other by nid. convert(Document) walks that tree back into SAMFile lines.
 * convert(String) streams an NGSML file through a SAX handler instead. The two file-path overloads
 * wrap these conversions with a writer and turn IOException into NGSException. ReadGroup and
 * Program hold @RG and @PG header fields; readRG and readPG fill the instance lists readGroups and
 * programs, which loadRG and loadPG later search by ID, so that state is kept between calls on one
 * converter.
 */
package cn.edu.lantatec.ngsml.core.conversion;

import cn.edu.lantatec.ngsml.core.NGSException;
import cn.edu.lantatec.ngsml.io.NGSIOFactory;
import cn.edu.lantatec.ngsml.io.NGSMLWriter;
import cn.edu.lantatec.ngsmllib.CheckFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Bound to SAMFile through the generic base; one instance keeps its read-group and program lists
 * across every conversion it runs.
 */
public class SAMConverter extends AbstractConverter<SAMFile> {

    /**
     * One entry is added per readRG call, with no check for a repeated ID, so loadRG can match and
     * emit the same ID more than once.
     */
    private List<ReadGroup> readGroups = new ArrayList<>();
    /**
     * Filled by readPG and searched by ID in loadPG, in insertion order.
     */
    private List<Program> programs = new ArrayList<>();

    /**
     * Registers the SAM file type with the base class.
     */
    public SAMConverter() {
        super(Converter.FileType.SAM);
    }

    /**
     * Trace with three reads whose QUAL values are "IIII", "*", "*". Read one takes three nids
     * (seq, qual, seqinfo). Read two takes three, because it is the first "*". Read three takes
     * only two, since its qualref reuses read two's qual nid. That gives eight nids and two qual
     * elements in all.
     */
    @Override
    public Document convert(SAMFile file) throws NGSException {
        // The root from buildNew carries every list below; the four list elements are added in a
        // fixed order before any read is processed.
        Document doc = CheckFactory.getInstance().buildNew();

        // root element
        Element ngsElement = doc.getRootElement();
        // Records which format the document was built from.
        ngsElement.addAttribute("refFileType", "SAM");

        // header
        Element listHeaders = doc.getRootElement().addElement("header_lines");

        // sequences
        Element listSeqs = doc.getRootElement().addElement("list_of_seqs");

        // qualities
        Element listQuals = doc.getRootElement().addElement("list_of_quals");

        // SEQINFOs
        Element listSeqinfos = doc.getRootElement().addElement("list_of_seqinfos");

        // clear idx
        resetSequentialNumber();

        // Each header becomes one meta_info. Its text is copied unchanged; the reverse path later
        // turns its spaces into tabs.
        for (SAMFile.SAMHeader header : file.getHeader()) {
            String tag = header.getTag();
            String value = header.getText();
            Element meta_info = listHeaders.addElement("meta_info");
            meta_info.addAttribute("name", tag);
            meta_info.addAttribute("value", value);
        }

        // These two values persist across the whole read loop, so the first "*" quality decides
        // the nid that every later "*" read refers to.
        boolean qualStar = false;

        // Stays "" until the first "*" read is seen; it is only read in branches where that read
        // has already set it.
        String qualNidStar = "";
        // Columns 0 to 10 follow the fixed SAM column order, so each line must carry at least
        // eleven values.
        for (SAMFile.SAMLine line : file.getAlignment()) {
            String QNAME = line.getValueAt(0);
            String FLAG = line.getValueAt(1);
            String RNAME = line.getValueAt(2);
            String POS = line.getValueAt(3);
            String MAPQ = line.getValueAt(4);
            String CIGAR = line.getValueAt(5);
            String RNEXT = line.getValueAt(6);
            String PNEXT = line.getValueAt(7);
            String TLEN = line.getValueAt(8);
            String SEQ = line.getValueAt(9);
            String QUAL = line.getValueAt(10);

            Element seq = listSeqs.addElement("seq");
            // This nid is kept so the seqinfo below can point back to the sequence.
            String seqNid = getUniqueNid(doc);
            seq.addAttribute("nid", seqNid);
            Element originSeq = seq.addElement("origin");
            originSeq.setText(SEQ);

            // a "*" quality is stored once and shared by all such reads
            String qualNid = "";
            // On a second or later "*", qualNid stays "" and no element is added; the reference
            // comes from qualNidStar further down.
            if (QUAL.equals("*")) {
                if (!qualStar) {
                    Element qual = listQuals.addElement("qual");
                    qualNid = getUniqueNid(doc);
                    qual.addAttribute("nid", qualNid);
                    Element originQual = qual.addElement("origin");
                    originQual.setText(QUAL);
                    qualNidStar = qualNid;
                    qualStar = true;
                }
            } else {
                // Every non-"*" quality gets its own element, even when its text matches an
                // earlier read.
                Element qual = listQuals.addElement("qual");
                qualNid = getUniqueNid(doc);
                qual.addAttribute("nid", qualNid);
                Element originQual = qual.addElement("origin");
                originQual.setText(QUAL);
            }

            // The seqinfo ties the read name to its seq and qual through nids and also holds the
            // remaining columns.
            Element seqinfo = listSeqinfos.addElement("seqinfo");
            seqinfo.addAttribute("nid", getUniqueNid(doc));
            seqinfo.addAttribute("name", QNAME);
            Element seqinfo_seq = seqinfo.addElement("seq");
            seqinfo_seq.addAttribute("seqref", seqNid);
            // The "*" case must use the shared nid, because qualNid is "" for every "*" read after
            // the first.
            if (QUAL.equals("*")) {
                Element seqinfo_qual = seqinfo.addElement("qual");
                seqinfo_qual.addAttribute("qualref", qualNidStar);
            } else {
                Element seqinfo_qual = seqinfo.addElement("qual");
                seqinfo_qual.addAttribute("qualref", qualNid);
            }

            // The eight fixed columns other than QNAME, SEQ and QUAL become name/value features;
            // convert(Document) maps them back to columns by these exact names.
            Element seqinfo_feature_FLAG = seqinfo.addElement("feature");
            seqinfo_feature_FLAG.addAttribute("name", "FLAG");
            seqinfo_feature_FLAG.addAttribute("value", FLAG);

            Element seqinfo_feature_RNAME = seqinfo.addElement("feature");
            seqinfo_feature_RNAME.addAttribute("name", "RNAME");
            seqinfo_feature_RNAME.addAttribute("value", RNAME);

            Element seqinfo_feature_POS = seqinfo.addElement("feature");
            seqinfo_feature_POS.addAttribute("name", "POS");
            seqinfo_feature_POS.addAttribute("value", POS);

            Element seqinfo_feature_MAPQ = seqinfo.addElement("feature");
            seqinfo_feature_MAPQ.addAttribute("name", "MAPQ");
            seqinfo_feature_MAPQ.addAttribute("value", MAPQ);

            Element seqinfo_feature_CIGAR = seqinfo.addElement("feature");
            seqinfo_feature_CIGAR.addAttribute("name", "CIGAR");
            seqinfo_feature_CIGAR.addAttribute("value", CIGAR);

            Element seqinfo_feature_RNEXT = seqinfo.addElement("feature");
            seqinfo_feature_RNEXT.addAttribute("name", "RNEXT");
            seqinfo_feature_RNEXT.addAttribute("value", RNEXT);

            Element seqinfo_feature_PNEXT = seqinfo.addElement("feature");
            seqinfo_feature_PNEXT.addAttribute("name", "PNEXT");
            seqinfo_feature_PNEXT.addAttribute("value", PNEXT);

            Element seqinfo_feature_TLEN = seqinfo.addElement("feature");
            seqinfo_feature_TLEN.addAttribute("name", "TLEN");
            seqinfo_feature_TLEN.addAttribute("value", TLEN);

            // Every column after the eleventh is an optional field and becomes its own feature.
            for (int i = 11; i < line.getColCount(); i++) {
                // A field with fewer than two colons, such as "XY" or "NM:i", splits into under
                // three parts and is skipped without any error.
                String optionalField = line.getValueAt(i);
                // The field is split at its first two ":". For "NM:i:3" the name is "NM:i" and the
                // value is "3"; "XA:Z:a:b" keeps "a:b".
                String[] cols = optionalField.split(":", 3);
                if (cols.length >= 3) {
                    String strOptionalTag = cols[0] + ":" + cols[1];
                    String strOptionalValue = cols[2];

                    Element seqinfo_feature_OPTIONAL = seqinfo.addElement("feature");
                    seqinfo_feature_OPTIONAL.addAttribute("name", strOptionalTag);
                    seqinfo_feature_OPTIONAL.addAttribute("value", strOptionalValue);
                }
            }
        }

        return doc;
    }

    /**
     * Returns 1 once the document has been written. Any NGSException from building the document
     * passes through unchanged.
     */
    @Override
    public int convert(SAMFile ngs_file, String ngsml_file) throws NGSException {
        Document doc = convert(ngs_file);
        try {
            NGSMLWriter.getInstance().write(doc, ngsml_file);
        } catch (IOException ex) {
            // Only the exception's text is carried into the NGSException.
            throw new NGSException(ex.toString());
        }
        return 1;
    }

    /**
     * Takes the streaming parse of convert(String) rather than the DOM path, then writes the
     * result in SAM form; it returns 1 on success.
     */
    @Override
    public int convert(String ngsml_file, String ngs_file) throws NGSException {
        NGSFile sam = convert(ngsml_file);
        try {
            NGSIOFactory.getInstance().write(sam, ngs_file);
        } catch (IOException ex) {
            throw new NGSException(ex.toString());
        }
        return 1;
    }

    /**
     * Rebuilds SAM lines from a document already in memory. Sequence and quality text is resolved
     * by nid for each seqinfo.
     */
    @Override
    public NGSFile convert(Document doc) throws NGSException {
        SAMFile sam = new SAMFile();

        // One map is reused for every read and cleared at the start of each pass. Its insertion
        // order does not decide the column order; the fixed list below does.
        Map<String, String> attrs = new LinkedHashMap<>();

        // The name() test lets the XPath match elements written without a prefix, without binding
        // a namespace in the expression.
        List headerList = doc.getRootElement().selectNodes("*[name()='header_lines']/*[name()='meta_info']");

        for (Object objHeader : headerList) {
            if (objHeader instanceof Element) {
                Element e = (Element) objHeader;
                String tag = e.attributeValue("name");
                String value = e.attributeValue("value", "");
                // A stored value such as "VN:1.6 SO:coordinate" becomes tab-separated again before
                // it is added as a header.
                value = value.replace(" ", "\t");
                sam.addHeader(tag, value);
            }
        }

        List lineList = doc.getRootElement().selectNodes("*[name()='list_of_seqinfos']/*[name()='seqinfo']");

        for (Object obj : lineList) {
            attrs.clear();
            if (obj instanceof Element) {
                Element e = (Element) obj;
                String QNAME = e.attributeValue("name");
                attrs.put("QNAME", QNAME);

                // The seqinfo must have a seq child with a seqref. getOrigin returns null when no
                // seq carries that nid, and the null goes into SEQ.
                String seqref = e.element("seq").attributeValue("seqref");
                String seqValue = getOrigin(doc, "*[name()='list_of_seqs']/*[name()='seq']", seqref);
                attrs.put("SEQ", seqValue);

                // For a shared "*" quality, every such read resolves to the same qual element and
                // gets "*".
                String qualref = e.element("qual").attributeValue("qualref");
                String qualValue = getOrigin(doc, "*[name()='list_of_quals']/*[name()='qual']", qualref);
                attrs.put("QUAL", qualValue);

                List readFeatures = e.elements("feature");
                for (Object objFeature : readFeatures) {
                    if (objFeature instanceof Element) {
                        Element f = (Element) objFeature;
                        String fname = f.attributeValue("name");
                        String fvalue = f.attributeValue("value");
                        // A name without a colon is one of the fixed columns. A name with a colon
                        // is an optional tag, rebuilt as "NM:i" + ":" + "3" = "NM:i:3". All tags
                        // of a read are joined into TAG with tabs, in document order.
                        if (!fname.contains(":")) {
                            attrs.put(fname, fvalue);
                        } else {
                            // The first tag is stored as is, and later ones are appended after a
                            // tab. For example, "NM:i:3" then "MD:Z:10" gives "NM:i:3\tMD:Z:10".
                            attrs.merge("TAG", fname + ":" + fvalue, (a, b) -> a + "\t" + b);
                        }
                    }
                }
            }

            /* add value to SAMLine */
            List<String> cols = new ArrayList<>();
            // The columns are read in SAM order, and a feature missing from the seqinfo puts null
            // in its slot.
            cols.add(attrs.get("QNAME"));
            cols.add(attrs.get("FLAG"));
            cols.add(attrs.get("RNAME"));
            cols.add(attrs.get("POS"));
            cols.add(attrs.get("MAPQ"));
            cols.add(attrs.get("CIGAR"));
            cols.add(attrs.get("RNEXT"));
            cols.add(attrs.get("PNEXT"));
            cols.add(attrs.get("TLEN"));
            cols.add(attrs.get("SEQ"));
            cols.add(attrs.get("QUAL"));

            // TAG is appended only when present, as one column that holds every optional field.
            if (attrs.containsKey("TAG")) {
                cols.add(attrs.get("TAG"));
            }

            // Each line gets eleven entries, or twelve when TAG is present.
            sam.addLine(cols);
        }
        return sam;
    }

    /**
     * Translates "sam_"-prefixed features of a read. Four of them become typed SAM fields appended
     * to the line; for example, sam_nm with value 2 gives "NM:i:2". A read-group or program ID
     * instead builds a header from the same read's other features. A feature with no name
     * attribute gives a null switch key, and the switch throws NullPointerException.
     */
    private void processReadFeature(Element read, List<String> line, SAMFile sam) {
        List features = read.elements("feature");
        for (Object obj : features) {
            if (obj instanceof Element) {
                Element feature = (Element) obj;
                String name = feature.attributeValue("name");
                switch (name) {
                    case "sam_nm":
                        line.add("NM:i:" + feature.attributeValue("value"));
                        break;
                    case "sam_sm":
                        line.add("SM:i:" + feature.attributeValue("value"));
                        break;
                    case "sam_md":
                        line.add("MD:Z:" + feature.attributeValue("value"));
                        break;
                    case "sam_am":
                        line.add("AM:i:" + feature.attributeValue("value"));
                        break;
                    case "sam_rg_id":
                        // createRG rescans every feature of this read, so the group's fields can
                        // appear before or after its ID. Each sam_rg_id feature leads to one
                        // addHeader call.
                        ReadGroup rg = createRG(feature.attributeValue("value"), read);
                        addRG(rg, sam);
                        break;
                    case "sam_pg_id":
                        Program pg = createPG(feature.attributeValue("value"), read);
                        addPG(pg, sam);
                        break;
                }
            }
        }
    }

    /**
     * Fields default to "" when their feature is absent, and names that match no case are ignored.
     * A feature that has no value attribute stores null, which later makes addRG's isEmpty check
     * throw.
     */
    private ReadGroup createRG(String id, Element read) {
        ReadGroup rg = new ReadGroup(id);
        List features = read.elements("feature");
        for (Object obj : features) {
            if (obj instanceof Element) {
                Element feature = (Element) obj;
                String name = feature.attributeValue("name");
                switch (name) {
                    case "sam_rg_cn":
                        rg.setCn(feature.attributeValue("value"));
                        break;
                    case "sam_rg_ds":
                        rg.setDs(feature.attributeValue("value"));
                        break;
                    case "sam_rg_dt":
                        rg.setDt(feature.attributeValue("value"));
                        break;
                    case "sam_rg_fo":
                        rg.setFo(feature.attributeValue("value"));
                        break;
                    case "sam_rg_ks":
                        rg.setKs(feature.attributeValue("value"));
                        break;
                    case "sam_rg_lb":
                        rg.setLb(feature.attributeValue("value"));
                        break;
                    case "sam_rg_pg":
                        rg.setPg(feature.attributeValue("value"));
                        break;
                    case "sam_rg_pi":
                        rg.setPi(feature.attributeValue("value"));
                        break;
                    case "sam_rg_pl":
                        rg.setPl(feature.attributeValue("value"));
                        break;
                    case "sam_rg_pu":
                        rg.setPu(feature.attributeValue("value"));
                        break;
                    case "sam_rg_sm":
                        rg.setSm(feature.attributeValue("value"));
                        break;
                }
            }
        }
        return rg;
    }

    /**
     * ID is always included; any other field is added only when non-empty. For example, ID "g1"
     * with SM "s1" yields {ID=g1, SM=s1}. A HashMap is used, so key order is not kept.
     */
    private void addRG(ReadGroup rg, SAMFile sam) {
        Map<String, String> attrs = new HashMap<>();
        String v = rg.getId();
        attrs.put("ID", v);
        v = rg.getCn();
        if (!v.isEmpty()) {
            attrs.put("CN", v);
        }
        v = rg.getDs();
        if (!v.isEmpty()) {
            attrs.put("DS", v);
        }
        v = rg.getDt();
        if (!v.isEmpty()) {
            attrs.put("DT", v);
        }
        v = rg.getFo();
        if (!v.isEmpty()) {
            attrs.put("FO", v);
        }
        v = rg.getKs();
        if (!v.isEmpty()) {
            attrs.put("KS", v);
        }
        v = rg.getLb();
        if (!v.isEmpty()) {
            attrs.put("LB", v);
        }
        v = rg.getPg();
        if (!v.isEmpty()) {
            attrs.put("PG", v);
        }
        v = rg.getPi();
        if (!v.isEmpty()) {
            attrs.put("PI", v);
        }
        v = rg.getPl();
        if (!v.isEmpty()) {
            attrs.put("PL", v);
        }
        v = rg.getPu();
        if (!v.isEmpty()) {
            attrs.put("PU", v);
        }
        v = rg.getSm();
        if (!v.isEmpty()) {
            attrs.put("SM", v);
        }
        sam.addHeader("@RG", attrs);
    }

    /**
     * Same pattern as createRG, limited to the program name and command-line features; all others
     * are skipped.
     */
    private Program createPG(String id, Element read) {
        Program pg = new Program(id);
        List features = read.elements("feature");
        for (Object obj : features) {
            if (obj instanceof Element) {
                Element feature = (Element) obj;
                String name = feature.attributeValue("name");
                switch (name) {
                    case "sam_pg_pn":
                        pg.setPn(feature.attributeValue("value"));
                        break;
                    case "sam_pg_cl":
                        pg.setCl(feature.attributeValue("value"));
                        break;
                }
            }
        }
        return pg;
    }

    /**
     * ID is always written, while PN and CL are added only when non-empty.
     */
    private void addPG(Program pg, SAMFile sam) {
        Map<String, String> attrs = new HashMap<>();
        String v = pg.getId();
        attrs.put("ID", v);
        v = pg.getPn();
        if (!v.isEmpty()) {
            attrs.put("PN", v);
        }
        v = pg.getCl();
        if (!v.isEmpty()) {
            attrs.put("CL", v);
        }
        sam.addHeader("@PG", attrs);
    }

    /**
     * Each call re-runs the XPath and scans from the start, returning the origin text of the first
     * element whose nid matches, or null if none does. The work per lookup grows with the list
     * length. A null nid makes equals throw.
     */
    private String getOrigin(Document doc, String xpath, String nid) {
        List list = doc.getRootElement().selectNodes(xpath);
        for (Object obj : list) {
            if (obj instanceof Element) {
                Element e = (Element) obj;
                String enid = e.attributeValue("nid");
                if (nid.equals(enid)) {
                    return e.elementText("origin");
                }
            }
        }
        return null;
    }

    /**
     * Parses an NGSML file as a stream. Only elements at the four absolute paths registered here
     * reach the handler, which fills sf as they close. Parse and feature errors are wrapped in
     * NGSException by their message text.
     */
    @Override
    public NGSFile convert(String file) throws NGSException {
        // initialize SAMFile
        SAMFile sf = new SAMFile();
        // get SAXReader
        SAXReader saxReader = new SAXReader();
        try {
            // Turning off both external-entity features stops the parser from resolving entity
            // references to outside content.
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // One handler instance receives all four paths and writes into the same SAMFile.
            ElementHandler samElementHandler = new SAMSAXHandler(sf);
            saxReader.addHandler("/ngs/header_lines/meta_info", samElementHandler);
            saxReader.addHandler("/ngs/list_of_seqs/seq", samElementHandler);
            saxReader.addHandler("/ngs/list_of_quals/qual", samElementHandler);
            saxReader.addHandler("/ngs/list_of_seqinfos/seqinfo", samElementHandler);
            // The returned Document is not kept; the result exists only through what the handler
            // put into sf.
            saxReader.read(new File(file));
        } catch (DocumentException | UnsupportedOperationException | SAXException ex) {
            throw new NGSException(ex.toString());
        }
        return sf;
    }

    /**
     * Holds the fields of one read group. Every field starts as "", so callers test isEmpty to
     * decide whether to emit it.
     */
    class ReadGroup {

        private String id = "";
        private String cn = "";
        private String ds = "";
        private String dt = "";
        private String fo = "";
        private String ks = "";
        private String lb = "";
        private String pg = "";
        private String pi = "";
        private String pl = "";
        private String pu = "";
        private String sm = "";

        /**
         * Used by readRG, which may then set the ID from header attributes; if no "id" key is
         * present the ID stays "".
         */
        ReadGroup() {

        }

        /**
         * Used by createRG, where the ID comes from a sam_rg_id feature value.
         */
        ReadGroup(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCn() {
            return cn;
        }

        public void setCn(String cn) {
            this.cn = cn;
        }

        public String getDs() {
            return ds;
        }

        public void setDs(String ds) {
            this.ds = ds;
        }

        public String getDt() {
            return dt;
        }

        public void setDt(String dt) {
            this.dt = dt;
        }

        public String getFo() {
            return fo;
        }

        public void setFo(String fo) {
            this.fo = fo;
        }

        public String getKs() {
            return ks;
        }

        public void setKs(String ks) {
            this.ks = ks;
        }

        public String getLb() {
            return lb;
        }

        public void setLb(String lb) {
            this.lb = lb;
        }

        public String getPg() {
            return pg;
        }

        public void setPg(String pg) {
            this.pg = pg;
        }

        public String getPi() {
            return pi;
        }

        public void setPi(String pi) {
            this.pi = pi;
        }

        public String getPl() {
            return pl;
        }

        public void setPl(String pl) {
            this.pl = pl;
        }

        public String getPu() {
            return pu;
        }

        public void setPu(String pu) {
            this.pu = pu;
        }

        public String getSm() {
            return sm;
        }

        public void setSm(String sm) {
            this.sm = sm;
        }

    }

    /**
     * Holds the ID, name and command line of one program header, with "" meaning unset.
     */
    class Program {

        private String id = "";
        private String pn = "";
        private String cl = "";

        /**
         * Used by readPG, which fills the fields from header attributes afterwards.
         */
        Program() {

        }

        /**
         * Used by createPG with the ID taken from a sam_pg_id feature.
         */
        Program(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPn() {
            return pn;
        }

        public void setPn(String pn) {
            this.pn = pn;
        }

        public String getCl() {
            return cl;
        }

        public void setCl(String cl) {
            this.cl = cl;
        }

    }

    /**
     * Appends features for every stored group whose ID equals id, in a fixed order: the ID first,
     * then each non-empty field. These names are the ones createRG reads back. When nothing
     * matches, the read is left unchanged.
     */
    private void loadRG(Element read, String id) {
        for (ReadGroup rg : readGroups) {
            if (rg.getId().equals(id)) {
                Element feature = read.addElement("feature");
                feature.addAttribute("name", "sam_rg_id");
                feature.addAttribute("value", rg.getId());
                if (!rg.getCn().isEmpty()) {
                    feature = read.addElement("feature");
                    feature.addAttribute("name", "sam_rg_cn");
                    feature.addAttribute("value", rg.getCn());
                }
                if (!rg.getDs().isEmpty()) {
                    feature = read.addElement("feature");
                    feature.addAttribute("name", "sam_rg_ds");
                    feature.addAttribute("value", rg.getDs());
                }
                if (!rg.getDt().isEmpty()) {
                    feature = read.addElement("feature");
                    feature.addAttribute("name", "sam_rg_dt");
                    feature.addAttribute("value", rg.getDt());
                }
                if (!rg.getFo().isEmpty()) {
                    feature = read.addElement("feature");
                    feature.addAttribute("name", "sam_rg_fo");
                    feature.addAttribute("value", rg.getFo());
                }
                if (!rg.getKs().isEmpty()) {
                    feature = read.addElement("feature");
                    feature.addAttribute("name", "sam_rg_ks");
                    feature.addAttribute("value", rg.getKs());
                }
                if (!rg.getLb().isEmpty()) {
                    feature = read.addElement("feature");
                    feature.addAttribute("name", "sam_rg_lb");
                    feature.addAttribute("value", rg.getLb());
                }
                if (!rg.getPg().isEmpty()) {
                    feature = read.addElement("feature");
                    feature.addAttribute("name", "sam_rg_pg");
                    feature.addAttribute("value", rg.getPg());
                }
                if (!rg.getPi().isEmpty()) {
                    feature = read.addElement("feature");
                    feature.addAttribute("name", "sam_rg_pi");
                    feature.addAttribute("value", rg.getPi());
                }
                if (!rg.getPl().isEmpty()) {
                    feature = read.addElement("feature");
                    feature.addAttribute("name", "sam_rg_pl");
                    feature.addAttribute("value", rg.getPl());
                }
                if (!rg.getPu().isEmpty()) {
                    feature = read.addElement("feature");
                    feature.addAttribute("name", "sam_rg_pu");
                    feature.addAttribute("value", rg.getPu());
                }
                if (!rg.getSm().isEmpty()) {
                    feature = read.addElement("feature");
                    feature.addAttribute("name", "sam_rg_sm");
                    feature.addAttribute("value", rg.getSm());
                }
            }
        }
    }

    /**
     * Same scheme as loadRG for programs: the ID feature first, then the name and command line
     * when they are non-empty.
     */
    private void loadPG(Element read, String id) {
        for (Program pg : programs) {
            if (pg.getId().equals(id)) {
                Element feature = read.addElement("feature");
                feature.addAttribute("name", "sam_pg_id");
                feature.addAttribute("value", pg.getId());
                if (!pg.getPn().isEmpty()) {
                    feature = read.addElement("feature");
                    feature.addAttribute("name", "sam_pg_pn");
                    feature.addAttribute("value", pg.getPn());
                }
                if (!pg.getCl().isEmpty()) {
                    feature = read.addElement("feature");
                    feature.addAttribute("name", "sam_pg_cl");
                    feature.addAttribute("value", pg.getCl());
                }
            }
        }
    }

    /**
     * The name is lower-cased behind "sam_". For example, "NM" becomes "sam_nm", which
     * processReadFeature turns back into "NM:i:".
     */
    private void loadFeature(Element read, String name, String value) {
        Element feature = read.addElement("feature");
        feature.addAttribute("name", "sam_" + name.toLowerCase());
        feature.addAttribute("value", value);
    }

    /**
     * Builds a seq element in the NGSML default namespace that has no parent yet; the caller must
     * attach it to a list.
     */
    private Element insertSeq(String nid, String seq) {
        Element e = DocumentFactory.getInstance()
                .createElement(new QName("seq", new Namespace("", "http://www.sysbio.org.cn/ngsml/version1")));
        e.addAttribute("nid", nid);
        Element ori = e.addElement("origin");
        ori.setText(seq);
        return e;
    }

    /**
     * Same as insertSeq, for a quality string.
     */
    private Element insertQual(String nid, String qual) {
        Element e = DocumentFactory.getInstance()
                .createElement(new QName("qual", new Namespace("", "http://www.sysbio.org.cn/ngsml/version1")));
        e.addAttribute("nid", nid);
        Element ori = e.addElement("origin");
        ori.setText(qual);
        return e;
    }

    /**
     * Maps column 0 to name, column 3 to start and column 4 to qual. Column 5 is added as CIGAR
     * unless it is "*".
     */
    private Element addRead(SAMFile.SAMLine line) {
        Element read = DocumentFactory.getInstance()
                .createElement(new QName("read", new Namespace("", "http://www.sysbio.org.cn/ngsml/version1")));
        read.addAttribute("name", line.getValueAt(0));
        read.addAttribute("start", line.getValueAt(3));
        read.addAttribute("qual", line.getValueAt(4));
        String att = line.getValueAt(5);
        if (!att.equals("*")) {
            read.addAttribute("CIGAR", att);
        }
        return read;
    }

    private Element readSQ(SAMFile.SAMHeader header) {
        Element e = DocumentFactory.getInstance().createElement(
                new QName("seqinfo", new Namespace("", "http://www.sysbio.org.cn/ngsml/version1")));
        String sn = header.getAttr("SN");
        e.addAttribute("nid", sn);
        String sp = header.getAttr("SP");
        if (sp != null) {
            e.addAttribute("organism", sp);
        }
        Element seq = e.addElement("seq");
        seq.addAttribute("seqref", "_");
        Element contigs = e.addElement("contigs");
        contigs.addAttribute("type", "alignment");
        String ln = header.getAttr("LN");
        Element feature = e.addElement("feature");
        feature.addAttribute("name", "sam_ln");
        feature.addAttribute("value", ln);
        String as = header.getAttr("AS");
        if (as != null) {
            feature = e.addElement("feature");
            feature.addAttribute("name", "sam_as");
            feature.addAttribute("value", as);
        }
        String ur = header.getAttr("UR");
        if (ur != null) {
            feature = e.addElement("feature");
            feature.addAttribute("name", "sam_ur");
            feature.addAttribute("value", ur);
        }
        String m5 = header.getAttr("M5");
        if (m5 != null) {
            feature = e.addElement("feature");
            feature.addAttribute("name", "sam_m5");
            feature.addAttribute("value", m5);
        }
        return e;
    }

    /**
     * Header keys are compared in lower case, and any key not listed is ignored. A group is
     * appended to readGroups on every call, even when no key matched.
     */
    private void readRG(SAMFile.SAMHeader header) {
        ReadGroup rg = new ReadGroup();
        for (String key : header.getAttrs().keySet()) {
            switch (key) {
                case "id":
                    rg.setId(header.getAttr(key));
                    break;
                case "cn":
                    rg.setCn(header.getAttr(key));
                    break;
                case "ds":
                    rg.setDs(header.getAttr(key));
                    break;
                case "dt":
                    rg.setDt(header.getAttr(key));
                    break;
                case "fo":
                    rg.setFo(header.getAttr(key));
                    break;
                case "ks":
                    rg.setKs(header.getAttr(key));
                    break;
                case "lb":
                    rg.setLb(header.getAttr(key));
                    break;
                case "pg":
                    rg.setPg(header.getAttr(key));
                    break;
                case "pi":
                    rg.setPi(header.getAttr(key));
                    break;
                case "pl":
                    rg.setPl(header.getAttr(key));
                    break;
                case "pu":
                    rg.setPu(header.getAttr(key));
                    break;
                case "sm":
                    rg.setSm(header.getAttr(key));
                    break;
            }
        }
        readGroups.add(rg);
    }

    private void readPG(SAMFile.SAMHeader header) {
        Program pg = new Program();
        for (String key : header.getAttrs().keySet()) {
            switch (key) {
                case "id":
                    pg.setId(header.getAttr(key));
                    break;
                case "pn":
                    pg.setPn(header.getAttr(key));
                    break;
                case "cl":
                    pg.setCl(header.getAttr(key));
                    break;
            }
        }
        programs.add(pg);
    }
}
