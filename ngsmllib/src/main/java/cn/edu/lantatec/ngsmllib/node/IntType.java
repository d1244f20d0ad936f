/*
 * Checks that a value's string form parses as a decimal int inside an inclusive range; the shared
 * DEFAULTINT allows the whole int range.
 */
package cn.edu.lantatec.ngsmllib.node;

/**
 * 整数属性的属性类型
 *
 */
public class IntType implements AttributeType {

    public static final IntType DEFAULTINT = new IntType();
    private int min = Integer.MIN_VALUE, max = Integer.MAX_VALUE;

    public IntType() {
    }

    /**
     * Both bounds are inclusive, for example IntType(1, 10) accepts 1 and 10.
     */
    public IntType(int min, int max) {
        this.max = max;
        this.min = min;

    }

    @Override
    public boolean isValid(Object val) {
        // Any failure, including null input or text that is not an int, yields false; "12" passes
        // DEFAULTINT and "1.5" does not.
        try {
            int n = Integer.parseInt(val.toString());
            if (n < min || n > max) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

}
