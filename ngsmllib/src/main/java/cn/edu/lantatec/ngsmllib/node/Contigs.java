/*
 * Optional single contigs element. Its build adds a required type attribute whose allowed values
 * are alignment or assembly, then an annotation at seqno 0 and a repeatable read at seqno 1.
 */
package cn.edu.lantatec.ngsmllib.node;

public class Contigs extends BasicElement {

    public Contigs(NGSElement parent) {
        super("contigs", parent);
        this.text = false;
        this.max = 1;
        this.min = 0;
    }

    @Override
    public NGSElement build() {
        BasicAttribute type = new BasicAttribute<>("type", new StringType(new String[]{"alignment", "assembly"}));
        type.use = NGSAttribute.AttributeUse.required;
        children.add(type);
        Annotation anno = new Annotation(this);
        anno.seqno = 0;
        children.add(anno.build());
        Read read = new Read(this);
        read.seqno = 1;
        children.add(read.build());
        return this;
    }

}
