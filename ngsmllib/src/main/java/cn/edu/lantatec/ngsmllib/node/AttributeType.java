/*
 * Contract for checking whether a given attribute value is acceptable.
 */
package cn.edu.lantatec.ngsmllib.node;

/**
 * 属性类型接口
 *
 */
public interface AttributeType {

    public boolean isValid(Object val);

}
