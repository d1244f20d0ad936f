/*
 * Generic attribute node that pairs a name with an AttributeType validator and records a default
 * value, a required or optional flag and an owning node. Attributes are leaves: getChild returns
 * null, addChild does nothing and getChildCount is zero. Validation is handed entirely to the
 * value type, so the attribute itself holds no checking rules.
 */
package cn.edu.lantatec.ngsmllib.node;

import java.util.Objects;

/**
 * 属性实现类
 *
 * @param <T>
 */
public class BasicAttribute<T extends AttributeType> implements NGSAttribute<T> {

    String name;// 属性名
    /**
     * Empty until a builder sets a default, such as "1" for start positions.
     */
    String defaultValue = "";// 默认值
    AttributeUse use = AttributeUse.optional;// 是否必需
    NGSNode parent = null;// 父节点
    T valueType;// 值类型

    public BasicAttribute(String name, T valueType) {
        this.name = name;
        this.valueType = valueType;
    }

    /**
     * Delegates to the value type; throws NullPointerException if valueType was given as null.
     */
    public boolean isValid(Object val) {
        return valueType.isValid(val);
    }

    @Override
    public AttributeUse getUse() {
        return this.use;
    }

    @Override
    public void setUse(AttributeUse au) {
        this.use = au;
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
    public String getDefaultValue() {
        return this.defaultValue;
    }

    @Override
    public void setDefaultValue(String v) {
        this.defaultValue = v;
    }

    @Override
    public NGSNode getParent() {
        return this.parent;
    }

    @Override
    public void setParent(NGSNode node) {
        this.parent = node;
    }

    @Override
    public NGSNode getChild(int idx) {
        return null;
    }

    /**
     * Attributes never hold children, so the node passed in is dropped without error.
     */
    @Override
    public void addChild(NGSNode node) {
    }

    @Override
    public T getValueType() {
        return this.valueType;
    }

    @Override
    public void setValueType(T type) {
        this.valueType = type;
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    /**
     * Hashes only the name and value type, leaving out parent; this still agrees with equals,
     * because objects that are equal share both fields.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 71 * hash + Objects.hashCode(this.name);
        hash = 71 * hash + Objects.hashCode(this.valueType);
        return hash;
    }

    /**
     * Equal when runtime class, name, parent and value type all match; use and default value are
     * ignored. Every builder shown leaves parent null, so two same-named attributes sharing one
     * value-type instance compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final BasicAttribute<T> other = (BasicAttribute<T>) obj;
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        if (!Objects.equals(this.parent, other.parent)) {
            return false;
        }
        if (!Objects.equals(this.valueType, other.valueType)) {
            return false;
        }
        return true;
    }

}
