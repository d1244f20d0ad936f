/*
 * Repeatable, optional element that allows text. Its build adds optional name and value string
 * attributes and no subelements, so its content is free text plus those two attributes.
 */
package cn.edu.lantatec.ngsmllib.node;

public class Meta_info extends BasicElement {

    public Meta_info(NGSElement parent) {
        super("meta_info", parent);
        this.text = true;
        this.max = Integer.MAX_VALUE;
        this.min = 0;
    }

    @Override
    public NGSElement build() {
        BasicAttribute na = new BasicAttribute<>("name", StringType.DEFAULTSTRING);
        children.add(na);
        BasicAttribute va = new BasicAttribute<>("value", StringType.DEFAULTSTRING);
        children.add(va);
        return this;
    }

}
