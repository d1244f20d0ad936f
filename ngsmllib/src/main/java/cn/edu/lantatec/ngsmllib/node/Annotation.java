/*
 * Schema node for an optional, text-only annotation element, allowed at most once; build adds no
 * children and returns itself.
 */
package cn.edu.lantatec.ngsmllib.node;

/**
 * 注释类
 *
 */
public class Annotation extends BasicElement {

    public Annotation(NGSElement parent) {
        super("annotation", parent);
        this.text = true;
        this.max = 1;
        this.min = 0;

    }

    @Override
    public NGSElement build() {
        return this;
    }

}
