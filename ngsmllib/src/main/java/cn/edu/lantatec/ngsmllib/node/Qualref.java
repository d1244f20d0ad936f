/*
 * Optional single reference to a quality record. Its build adds a required qualref attribute
 * checked as an nid, an integer start defaulting to 1, end and length attributes, and an
 * annotation at seqno 0.
 */
package cn.edu.lantatec.ngsmllib.node;

/**
 * 质量值引用元素
 *
 */
public class Qualref extends BasicElement {

    public Qualref(NGSElement parent) {
        // Uses the name qual, the same name Qual uses, so the name alone does not separate a
        // reference from a record.
        super("qual", parent);
        this.text = false;
        this.max = 1;
        this.min = 0;

    }

    @Override
    public NGSElement build() {
        BasicAttribute ref = new BasicAttribute<>("qualref", NidType.getInstance());
        ref.use = NGSAttribute.AttributeUse.required;
        children.add(ref);

        BasicAttribute start = new BasicAttribute<>("start", IntType.DEFAULTINT);
        start.defaultValue = "1";
        children.add(start);

        BasicAttribute end = new BasicAttribute<>("end", IntType.DEFAULTINT);
        children.add(end);

        BasicAttribute length = new BasicAttribute<>("length", IntType.DEFAULTINT);
        children.add(length);

        Annotation anno = new Annotation(this);
        anno.seqno = 0;
        children.add(anno.build());

        return this;
    }

}
