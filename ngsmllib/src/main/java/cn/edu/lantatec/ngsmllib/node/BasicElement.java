/*
 * Shared base for schema element nodes: it holds a name, occurrence bounds, a text permission, a
 * sequence number, a parent and an ordered child list that mixes attributes and subelements.
 * Subclasses set the fields in their constructors and fill children in build(), so calling build
 * on a root expands the tree below it. Children keep their insertion order.
 */
package cn.edu.lantatec.ngsmllib.node;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 元素类的抽象实现
 *
 */
public abstract class BasicElement implements NGSElement {

    String name;// 元素名
    /**
     * The defaults of one and one mean exactly one occurrence; repeatable subclasses raise max to
     * Integer.MAX_VALUE.
     */
    int max = 1;// 最大出现次数
    int min = 1;// 最小出现次数
    boolean text = false;// 是否允许文本
    /**
     * Stays -1 until a parent's build assigns a position; builders number subelements from 0 in
     * the order they add them, and attributes get no seqno.
     */
    int seqno = -1;// 顺序号：避免父子顺序相关的错误
    NGSNode parent = null;// 父节点
    /**
     * Holds attributes and subelements together, in insertion order.
     */
    List<NGSNode> children = new ArrayList<>();// 子节点

    public BasicElement(String name) {
        this.name = name;
    }

    public BasicElement(String name, NGSElement parent) {
        this.name = name;
        this.parent = parent;
    }

    @Override
    public int getMaxCount() {
        return this.max;
    }

    @Override
    public void setMaxCount(int max) {
        this.max = max;
    }

    @Override
    public int getMinCount() {
        return this.min;
    }

    @Override
    public void setMinCount(int min) {
        this.min = min;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public NGSNode getParent() {
        return this.parent;
    }

    @Override
    public void setParent(NGSNode parent) {
        this.parent = parent;
    }

    /**
     * Throws IndexOutOfBoundsException for idx outside 0 to getChildCount()-1.
     */
    @Override
    public NGSNode getChild(int idx) {
        return children.get(idx);
    }

    @Override
    public void addChild(NGSNode child) {
        children.add(child);
    }

    @Override
    public int getSeqno() {
        return this.seqno;
    }

    @Override
    public void setSeqno(int seqno) {
        this.seqno = seqno;
    }

    @Override
    public boolean isText() {
        return this.text;
    }

    @Override
    public void setText(boolean allowtext) {
        this.text = allowtext;
    }

    /**
     * Matches element children only, and by equals, so a different instance with the same class,
     * name, parent and children counts as present.
     */
    @Override
    public boolean hasChild(NGSElement e) {
        for (NGSNode node : children) {
            if ((node instanceof NGSElement) && node.equals(e)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getChildCount() {
        return children.size();
    }

    /**
     * Compares runtime class, name, parent and child list; the occurrence bounds, text flag and
     * seqno are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final BasicElement other = (BasicElement) obj;
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        if (!Objects.equals(this.parent, other.parent)) {
            return false;
        }
        if (!Objects.equals(this.children, other.children)) {
            return false;
        }
        return true;
    }

    /**
     * Uses the name and children only, leaving out parent, so elements that are equal under equals
     * still hash alike.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 71 * hash + Objects.hashCode(this.name);
        hash = 71 * hash + Objects.hashCode(this.children);
        return hash;
    }

}
