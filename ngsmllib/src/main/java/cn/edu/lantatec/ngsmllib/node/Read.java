/*
 * Repeatable read element, required at least once. Its build adds a required name, an optional
 * rname, an integer qual, a cigar string and start, end and length position attributes. It then
 * adds subelements in order: annotation, sequence reference, quality reference and features.
 */
package cn.edu.lantatec.ngsmllib.node;

/**
 * 测序读段元素
 *
 */
public class Read extends BasicElement {

    public Read(NGSElement parent) {
        super("read", parent);
        this.text = false;
        this.max = Integer.MAX_VALUE;
        this.min = 1;
    }

    @Override
    public NGSElement build() {
        BasicAttribute readname = new BasicAttribute("name", StringType.DEFAULTSTRING);
        readname.use = NGSAttribute.AttributeUse.required;
        children.add(readname);

        BasicAttribute rname = new BasicAttribute("rname", StringType.DEFAULTSTRING);
        // Empty matches the field's initial value, so rname keeps an empty default.
        rname.defaultValue = "";
        children.add(rname);

        BasicAttribute qual = new BasicAttribute("qual", IntType.DEFAULTINT);
        children.add(qual);

        //CIGAR string
        BasicAttribute cigar = new BasicAttribute("cigar", StringType.DEFAULTSTRING);
        children.add(cigar);

        // Start defaults to 1; end and length have no default.
        BasicAttribute start = new BasicAttribute("start", IntType.DEFAULTINT);
        start.defaultValue = "1";
        children.add(start);

        BasicAttribute end = new BasicAttribute("end", IntType.DEFAULTINT);
        children.add(end);

        BasicAttribute length = new BasicAttribute("length", IntType.DEFAULTINT);
        children.add(length);

        Annotation anno = new Annotation(this);
        anno.seqno = 0;
        children.add(anno.build());

        //seqref
        Seqref seqref = new Seqref(this);
        // The subelements take seqno 1 to 3 after the annotation's 0, which fixes their order
        // inside a read.
        seqref.seqno = 1;
        children.add(seqref.build());

        //qualref
        Qualref qualref = new Qualref(this);
        qualref.seqno = 2;
        children.add(qualref.build());

        Feature feature = new Feature(this);
        feature.seqno = 3;
        children.add(feature.build());

        return this;
    }

}
