/*
 * Rebuilds a SAMFile from the ngs XML document as dom4j streams it, acting on each element once it
 * is complete. meta_info elements become headers right away, seq and qual elements are kept in
 * maps keyed by nid, and each seqinfo then looks up its sequence and quality by reference and adds
 * one alignment row. A seqinfo therefore finds its data only if the referenced seq and qual
 * elements end earlier in the document.
 */
package cn.edu.lantatec.ngsml.core.conversion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;

public class SAMSAXHandler implements ElementHandler {

    SAMFile sam = null;

    /**
     * Reused for every seqinfo and cleared at its start, so keys from one read never carry into
     * the next.
     */
    Map<String, String> attrs = null;
    Map<String, String> seqs = null;
    Map<String, String> quals = null;

    public SAMSAXHandler(SAMFile sf) {
        this.sam = sf;
        attrs = new LinkedHashMap<String, String>();
        seqs = new LinkedHashMap<String, String>();
        quals = new LinkedHashMap<String, String>();
    }

    @Override
    public void onStart(ElementPath ep) {
        // elements are handled once complete, in onEnd
    }

    @Override
    public void onEnd(ElementPath ep) {
        Element node = ep.getCurrent();
        String nodePath = ep.getPath();
        if (nodePath.equals("/ngs/header_lines/meta_info")) {
            String tag = node.attributeValue("name");
            String value = node.attributeValue("value", "");
            // Spaces in the XML value become the tab separators a SAM header line uses.
            value = value.replace(" ", "\t");
            sam.addHeader(tag, value);
        } else if (nodePath.equals("/ngs/list_of_seqs/seq")) {
            String nid = node.attributeValue("nid");
            String seq = node.elementText("origin");
            seqs.put(nid, seq);
        } else if (nodePath.equals("/ngs/list_of_quals/qual")) {
            String nid = node.attributeValue("nid");
            String seq = node.elementText("origin");
            quals.put(nid, seq);
        } else if (nodePath.equals("/ngs/list_of_seqinfos/seqinfo")) {
            attrs.clear();
            String QNAME = node.attributeValue("name");
            attrs.put("QNAME", QNAME);
            // Each seqinfo needs seq and qual child elements; a reference with no stored entry
            // leaves SEQ or QUAL null.
            String seqref = node.element("seq").attributeValue("seqref");
            String seqValue = seqs.get(seqref);
            attrs.put("SEQ", seqValue);
            String qualref = node.element("qual").attributeValue("qualref");
            String qualValue = quals.get(qualref);
            attrs.put("QUAL", qualValue);

            List readFeatures = node.elements("feature");
            for (Object objFeature : readFeatures) {
                Element f = (Element) objFeature;
                String fname = f.attributeValue("name");
                String fvalue = f.attributeValue("value");
                // A name containing ':' is treated as an optional tag. The tags are joined into
                // "TAG" with tabs, so each one is emitted as its own column.
                if (!fname.contains(":")) {
                    attrs.put(fname, fvalue);
                } else {
                    // For example, features "NM:i" with value 0 and "AS:i" with value 5 give TAG
                    // "NM:i:0\tAS:i:5".
                    attrs.merge("TAG", fname + ":" + fvalue, (a, b) -> a + "\t" + b);
                }
            }
            // Columns follow the eleven mandatory SAM fields in order; a field with no matching
            // feature is added as null.
            List<String> cols = new ArrayList<String>();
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
            if (attrs.containsKey("TAG")) {
                cols.add(attrs.get("TAG"));
            }
            sam.addLine(cols);
        }
        // Detaching the finished element removes it from the tree, keeping the in-memory document
        // small while streaming.
        node.detach();
    }
}
