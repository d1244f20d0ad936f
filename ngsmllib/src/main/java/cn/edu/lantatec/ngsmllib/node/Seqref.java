/*
 * Defines the schema node for a "seq" element: the constructor marks it as holding no text and
 * occurring exactly once, and build() fills its children with typed attribute definitions plus one
 * Annotation node, then returns this node for chaining.
 */
package cn.edu.lantatec.ngsmllib.node;

public class Seqref extends BasicElement {

    public Seqref(NGSElement parent) {
        super("seq", parent);
        text = false;
        max = 1;
        min = 1;
    }

    @Override
    public NGSElement build() {
        BasicAttribute ref = new BasicAttribute<>("seqref", NidType.getInstance());
        ref.use = NGSAttribute.AttributeUse.required;
        children.add(ref);
        BasicAttribute comp = new BasicAttribute<>("comp", BooleanType.DEFAULTTYPE);
        comp.defaultValue = "false";
        children.add(comp);
        // Only the two listed strings pass StringType validation for this attribute.
        BasicAttribute ill = new BasicAttribute<>("illegal_handle", new StringType(new String[]{"unknow", "ignore"}));
        ill.defaultValue = "unknow";
        children.add(ill);
        BasicAttribute start = new BasicAttribute<>("start", IntType.DEFAULTINT);
        start.defaultValue = "1";
        children.add(start);
        // Unlike start, end and length get no default value.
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
