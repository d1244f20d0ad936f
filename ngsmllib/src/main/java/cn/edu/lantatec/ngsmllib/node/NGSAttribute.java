/*
 * Attribute-node contract that adds a required or optional flag, a typed validator and a default
 * value string to the basic node operations.
 */
package cn.edu.lantatec.ngsmllib.node;

/**
 * 属性接口
 *
 * @param <T>
 */
public interface NGSAttribute<T extends AttributeType> extends NGSNode {

    public static enum AttributeUse {

        required, optional
    }

    AttributeUse getUse();

    void setUse(AttributeUse au);

    T getValueType();

    void setValueType(T type);

    String getDefaultValue();

    void setDefaultValue(String v);

}
