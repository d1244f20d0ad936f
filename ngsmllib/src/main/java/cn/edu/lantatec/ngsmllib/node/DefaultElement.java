/*
 * Element with any given name; build adds nothing and returns null.
 */
package cn.edu.lantatec.ngsmllib.node;

public class DefaultElement extends BasicElement {

    public DefaultElement(String name) {
        super(name);
    }

    @Override
    public NGSElement build() {
        return null;
    }

}
