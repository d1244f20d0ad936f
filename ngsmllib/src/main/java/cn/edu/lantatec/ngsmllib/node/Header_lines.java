/*
 * Optional single header_lines element; its build adds one repeatable meta_info subelement at
 * seqno 0 and builds it at once.
 */
package cn.edu.lantatec.ngsmllib.node;

/**
 * 头信息行元素
 *
 */
public class Header_lines extends BasicElement {

    public Header_lines(NGSElement parent) {
        super("header_lines", parent);
        this.text = false;
        this.max = 1;
        this.min = 0;
    }

    @Override
    public NGSElement build() {
        Meta_info meta = new Meta_info(this);
        meta.seqno = 0;
        children.add(meta.build());
        return this;
    }

}
