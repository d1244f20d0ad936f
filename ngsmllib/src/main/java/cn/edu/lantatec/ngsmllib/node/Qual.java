/*
 * Repeatable quality element, required at least once. Its build adds a required nid identifier,
 * optional name and desc, and a method attribute restricted to the listed platform names. It then
 * adds an annotation and a choice between inline origin data and an external file.
 */
package cn.edu.lantatec.ngsmllib.node;

/**
 * 质量值元素
 *
 */
public class Qual extends BasicElement {

    public Qual(NGSElement parent) {
        super("qual", parent);
        this.text = false;
        this.max = Integer.MAX_VALUE;
        this.min = 1;

    }

    @Override
    public NGSElement build() {
        BasicAttribute nid = new BasicAttribute<>("nid", NidType.getInstance());
        nid.use = NGSAttribute.AttributeUse.required;
        children.add(nid);

        BasicAttribute na = new BasicAttribute("name", StringType.DEFAULTSTRING);
        children.add(na);

        BasicAttribute des = new BasicAttribute("desc", StringType.DEFAULTSTRING);
        children.add(des);

        //add method field
        BasicAttribute method = new BasicAttribute("method", new StringType(new String[]{"Sanger", "Solexa", "Illumina1.3+", "Illumina1.5+", "Illumina1.8+", "Thermo Fisher", "Roche 454", "Solid", "Ion Torrent", "Others"}));
        children.add(method);

        Annotation anno = new Annotation(this);
        anno.seqno = 0;
        children.add(anno.build());

        // The choice is needed exactly once and is built here, which builds its Origin and File
        // alternatives with the choice as their parent.
        ChoiceElement ce = new ChoiceElement(this);
        ce.max = 1;
        ce.min = 1;
        ce.addChoice(new Origin(ce));
        ce.addChoice(new File(ce));
        ce.seqno = 1;
        children.add(ce.build());

        return this;
    }

}
