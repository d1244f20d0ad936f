/*
 * Schema node named choice. Alternatives are registered with addChoice and become children only
 * when build runs, each alternative being built in the order it was registered.
 */
package cn.edu.lantatec.ngsmllib.node;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选一元素，暂时只支持定义1到1次
 *
 */
public class ChoiceElement extends BasicElement {

    /**
     * Alternatives wait here until build; one added after build does not reach children.
     */
    private List<NGSElement> choices = new ArrayList<>();

    public ChoiceElement(NGSElement parent) {
        super("choice", parent);
        this.text = false;
    }

    public void addChoice(NGSElement e) {
        choices.add(e);
    }

    @Override
    public NGSElement build() {
        for (NGSElement child : choices) {
            children.add(child.build());
        }
        return this;
    }

}
