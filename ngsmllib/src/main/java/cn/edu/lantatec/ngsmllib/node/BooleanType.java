/*
 * Accepts a value whose string form is true or false in any letter case; for example "TRUE" passes
 * and "yes" fails.
 */
package cn.edu.lantatec.ngsmllib.node;

/**
 * 布尔类型，用于检验属性值是否为true或者false
 *
 */
public class BooleanType implements AttributeType {

    public static final BooleanType DEFAULTTYPE = new BooleanType();

    @Override
    public boolean isValid(Object val) {
        String b = val.toString().toLowerCase();
        if (b.equals("true") || b.equals("false")) {
            return true;
        } else {
            return false;
        }
    }

}
