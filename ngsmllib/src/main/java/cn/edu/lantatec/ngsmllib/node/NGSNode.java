/*
 * Minimal tree-node contract shared by elements and attributes: a name, a parent link and indexed
 * children.
 */
package cn.edu.lantatec.ngsmllib.node;

/**
 * NGS-ML文档节点抽象接口
 *
 */
public interface NGSNode {

    String getName();

    void setName(String name);

    NGSNode getParent();

    void setParent(NGSNode parent);

    NGSNode getChild(int idx);

    void addChild(NGSNode child);

    int getChildCount();
}
