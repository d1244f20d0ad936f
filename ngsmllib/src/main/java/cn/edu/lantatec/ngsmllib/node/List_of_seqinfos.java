/*
 * Optional single container. Its build adds an annotation at seqno 0, then a repeatable seqinfo
 * element at seqno 1, and builds each one at once.
 */
package cn.edu.lantatec.ngsmllib.node;

public class List_of_seqinfos extends BasicElement {

    public List_of_seqinfos(NGSElement parent) {
        super("list_of_seqinfos", parent);
        this.text = false;
        this.max = 1;
        this.min = 0;
    }

    @Override
    public NGSElement build() {
        Annotation anno = new Annotation(this);
        anno.seqno = 0;
        children.add(anno.build());
        Seqinfo seqinfo = new Seqinfo(this);
        seqinfo.seqno = 1;
        children.add(seqinfo.build());
        return this;
    }
}
