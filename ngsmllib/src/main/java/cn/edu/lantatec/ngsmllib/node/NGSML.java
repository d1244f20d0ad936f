/*
 * Root ngs element, required exactly once and created without a parent. Its build attaches the
 * document-level attributes and then builds the four top-level sections in order, which in turn
 * expands the whole schema tree below them.
 */
package cn.edu.lantatec.ngsmllib.node;

/**
 * NGS-ML文档类型元素，是一个文档的根部元素
 *
 */
public class NGSML extends BasicElement {

    public NGSML() {
        super("ngs");
        this.text = false;
        this.max = 1;
        this.min = 1;

    }

    @Override
    public NGSElement build() {
        BasicAttribute version = new BasicAttribute<>("version", StringType.DEFAULTSTRING);
        // Only version is required; the namespace, schema location and refFileType attributes stay
        // optional.
        version.use = NGSAttribute.AttributeUse.required;
        children.add(version);

        BasicAttribute xmlns_xsi = new BasicAttribute<>("xmlns:xsi", StringType.DEFAULTSTRING);
        children.add(xmlns_xsi);

        BasicAttribute schemaLocation = new BasicAttribute<>("xsi:schemaLocation", StringType.DEFAULTSTRING);
        children.add(schemaLocation);

        BasicAttribute refFileType = new BasicAttribute<>("refFileType", StringType.DEFAULTSTRING);
        children.add(refFileType);

        // The sections get seqno 0 to 3 in insertion order: header lines, sequences, qualities,
        // then sequence infos.
        Header_lines hl = new Header_lines(this);
        hl.seqno = 0;
        children.add(hl.build());

        List_of_seqs los = new List_of_seqs(this);
        los.seqno = 1;
        children.add(los.build());

        List_of_quals loq = new List_of_quals(this);
        loq.seqno = 2;
        children.add(loq.build());

        List_of_seqinfos losi = new List_of_seqinfos(this);
        losi.seqno = 3;
        children.add(losi.build());

        return this;
    }

}
