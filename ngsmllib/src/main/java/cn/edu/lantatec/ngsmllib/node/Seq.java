/*
 * Repeatable sequence element, required at least once. Its build adds a required nid, optional
 * name and desc, an annotation at seqno 0, and a required one-of choice at seqno 1 between inline
 * origin and an external file.
 */
package cn.edu.lantatec.ngsmllib.node;

public class Seq extends BasicElement {

    public Seq(NGSElement parent) {
        super("seq", parent);
        this.text = false;
        this.max = Integer.MAX_VALUE;
        this.min = 1;
    }

    @Override
    public NGSElement build() {
        BasicAttribute nid = new BasicAttribute<>("nid", NidType.getInstance());
        nid.use = NGSAttribute.AttributeUse.required;
        children.add(nid);

        BasicAttribute na = new BasicAttribute<>("name", StringType.DEFAULTSTRING);
        children.add(na);

        BasicAttribute des = new BasicAttribute<>("desc", StringType.DEFAULTSTRING);
        children.add(des);

        Annotation anno = new Annotation(this);
        anno.seqno = 0;
        children.add(anno.build());

        // Origin and File are created with the choice as their parent and are built only when the
        // choice's build runs.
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
