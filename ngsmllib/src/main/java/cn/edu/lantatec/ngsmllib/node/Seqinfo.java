/*
 * Repeatable sequence-information element, required at least once. Its build adds a required nid
 * plus optional name, organism, type, chrom, version and desc attributes. It then adds annotation,
 * sequence reference, quality reference and feature subelements numbered 0 to 3.
 */
package cn.edu.lantatec.ngsmllib.node;

public class Seqinfo extends BasicElement {

    public Seqinfo(NGSElement parent) {
        super("seqinfo", parent);
        this.text = false;
        this.max = Integer.MAX_VALUE;
        this.min = 1;

    }

    @Override
    public NGSElement build() {
        BasicAttribute nid = new BasicAttribute<>("nid", NidType.getInstance());
        nid.use = NGSAttribute.AttributeUse.required;
        children.add(nid);

        BasicAttribute sname = new BasicAttribute<>("name", StringType.DEFAULTSTRING);
        children.add(sname);

        BasicAttribute ora = new BasicAttribute<>("organism", StringType.DEFAULTSTRING);
        children.add(ora);

        // Type is drawn from dna, rna, pro or others and defaults to dna when absent.
        StringType seqtypeEnu = new StringType(new String[]{"dna", "rna", "pro", "others"});
        BasicAttribute type = new BasicAttribute<>("type", seqtypeEnu);
        type.defaultValue = "dna";
        children.add(type);

        BasicAttribute chrom = new BasicAttribute<>("chrom", StringType.DEFAULTSTRING);
        children.add(chrom);

        BasicAttribute version = new BasicAttribute<>("version", StringType.DEFAULTSTRING);
        children.add(version);

        BasicAttribute des = new BasicAttribute<>("desc", StringType.DEFAULTSTRING);
        children.add(des);

        Annotation anno = new Annotation(this);
        anno.seqno = 0;
        children.add(anno.build());

        // Same subelement order as in Read, so code walking either node can expect seqno 1 for
        // seqref, 2 for qualref and 3 for feature.
        Seqref seqref = new Seqref(this);
        seqref.seqno = 1;
        children.add(seqref.build());

        Qualref qualref = new Qualref(this);
        qualref.seqno = 2;
        children.add(qualref.build());

        Feature feature = new Feature(this);
        feature.seqno = 3;
        children.add(feature.build());

        return this;
    }

}
