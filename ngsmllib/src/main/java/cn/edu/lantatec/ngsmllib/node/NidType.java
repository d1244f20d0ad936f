/*
 * Singleton validator that accepts identifiers of one or more ASCII letters, digits or
 * underscores; for example seq_01 passes and seq-01 fails.
 */
package cn.edu.lantatec.ngsmllib.node;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用于生物学Id属性值的检验
 */
public class NidType implements AttributeType {

    private static final NidType INSTANCE = new NidType();
    private String pattern = "(_|[a-z]|[A-Z]|[0-9])(_|[a-z]|[A-Z]|[0-9])*";

    private NidType() {
    }

    public static NidType getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(Object val) {
        // matches() needs the whole string to fit the pattern, so an empty string is rejected.
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(val.toString());
        return m.matches();
    }

}
