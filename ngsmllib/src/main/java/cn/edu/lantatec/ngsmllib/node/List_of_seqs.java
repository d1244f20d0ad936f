/*
 * Optional single container. Its build adds an annotation at seqno 0, then a repeatable seq
 * element at seqno 1, and builds each one at once.
 */
package cn.edu.lantatec.ngsmllib.node;

/**
 * 序列集合
 *
 */
public class List_of_seqs extends BasicElement {

    public List_of_seqs(NGSElement parent) {
        super("list_of_seqs", parent);
        this.text = false;
        this.max = 1;
        this.min = 0;
    }

    @Override
    public NGSElement build() {
        Annotation anno = new Annotation(this);
        anno.seqno = 0;
        children.add(anno.build());
        Seq seq = new Seq(this);
        seq.seqno = 1;
        children.add(seq.build());
        return this;
    }

}
