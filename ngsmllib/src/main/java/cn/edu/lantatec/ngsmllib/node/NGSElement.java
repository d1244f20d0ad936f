/*
 * Element-node contract that adds occurrence bounds, a sibling sequence number, a text flag, child
 * lookup, and build, which expands the element's schema subtree.
 */
package cn.edu.lantatec.ngsmllib.node;

/**
 * 元素接口
 *
 */
public interface NGSElement extends NGSNode {

    int getMaxCount();

    void setMaxCount(int max);

    int getMinCount();

    void setMinCount(int min);

    int getSeqno();

    void setSeqno(int seqno);

    boolean isText();

    void setText(boolean allowtext);

    boolean hasChild(NGSElement e);

    NGSElement build();

}
