/*
 * Optional single container. Its build adds an annotation at seqno 0, then a repeatable qual
 * element at seqno 1, and builds each one at once.
 */
package cn.edu.lantatec.ngsmllib.node;

/**
 * 质量信息集合
 *
 */
public class List_of_quals extends BasicElement {

    public List_of_quals(NGSElement parent) {
        super("list_of_quals", parent);
        this.text = false;
        this.max = 1;
        this.min = 0;
    }

    @Override
    public NGSElement build() {
        Annotation anno = new Annotation(this);
        anno.seqno = 0;
        children.add(anno.build());
        Qual qual = new Qual(this);
        qual.seqno = 1;
        children.add(qual.build());
        return this;
    }

}
