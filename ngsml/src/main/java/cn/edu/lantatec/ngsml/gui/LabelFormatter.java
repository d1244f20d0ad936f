/*
 * Formats each log record as its message text only, with nothing added.
 */
package cn.edu.lantatec.ngsml.gui;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LabelFormatter extends Formatter {

    @Override
    public String format(LogRecord record) {
        return record.getMessage();
    }
}
