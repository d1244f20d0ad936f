/*
 * Mandatory single text element that holds raw data inline; build adds nothing and returns itself.
 */
package cn.edu.lantatec.ngsmllib.node;

/**
 * 具体原始数据元素，用于包含序列、质量值等具体生物学数据信息。
 *
 */
public class Origin extends BasicElement {

    public Origin(NGSElement parent) {
        super("origin", parent);
        this.text = true;
        this.max = 1;
        this.min = 1;
    }

    @Override
    public NGSElement build() {
        return this;
    }

}
