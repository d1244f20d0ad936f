/*
 * Repeatable, optional feature element. Its build attaches required name and value string
 * attributes, an optional destination, and integer start, end and length attributes, then an
 * annotation at seqno 0.
 */
package cn.edu.lantatec.ngsmllib.node;

public class Feature extends BasicElement {

    public Feature(NGSElement parent) {
        super("feature", parent);
        this.text = false;
        this.max = Integer.MAX_VALUE;
        this.min = 0;
    }

    @Override
    public NGSElement build() {
        BasicAttribute fname = new BasicAttribute<>("name", StringType.DEFAULTSTRING);
        fname.use = NGSAttribute.AttributeUse.required;
        children.add(fname);

        BasicAttribute value = new BasicAttribute<>("value", StringType.DEFAULTSTRING);
        value.use = NGSAttribute.AttributeUse.required;
        children.add(value);

        BasicAttribute des = new BasicAttribute<>("destination", StringType.DEFAULTSTRING);
        children.add(des);

        BasicAttribute start = new BasicAttribute<>("start", IntType.DEFAULTINT);
        // Start defaults to 1 when absent; end and length keep the empty default.
        start.defaultValue = "1";
        children.add(start);

        BasicAttribute end = new BasicAttribute<>("end", IntType.DEFAULTINT);
        children.add(end);

        BasicAttribute length = new BasicAttribute<>("length", IntType.DEFAULTINT);
        children.add(length);

        // The annotation is the only subelement, so a feature has no further nesting.
        Annotation anno = new Annotation(this);
        anno.seqno = 0;
        children.add(anno.build());

        return this;
    }
}
