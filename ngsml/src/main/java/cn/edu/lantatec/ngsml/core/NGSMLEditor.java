package cn.edu.lantatec.ngsml.core;

import java.util.logging.Logger;

/**
 * Holds the logger of the editor window; its messages are shown to the user in the status label.
 */
public class NGSMLEditor {

    private static final Logger logger = Logger.getLogger(NGSMLEditor.class.getName());

    private NGSMLEditor() {

    }

    public static Logger getLogger() {
        return logger;
    }
}
