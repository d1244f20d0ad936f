/*
 * Validates attribute values as strings: any String passes unless an enumeration was given, in
 * which case only an exact, case-sensitive match to a listed value passes; non-strings always
 * fail.
 */
package cn.edu.lantatec.ngsmllib.node;

public class StringType implements AttributeType {
    /**
     * Shared instance with no enumeration, so it accepts every String.
     */
    public static final StringType DEFAULTSTRING = new StringType();
    private String[] enumration = null;

    public StringType() {
    }

    public StringType(String[] enumration) {
        this.enumration = enumration;
    }

    @Override
    public boolean isValid( Object value) {
        if (value instanceof String) {
            // with an enumeration, only the listed values are accepted
            if (this.enumration != null) {
                for (String s : this.enumration
                ) {
                    if (value.toString().equals(s))
                        return true;

                }
                return false;
            } else {
                return true;
            }

        } else {
            return false;
        }
    }
}
