/*
 * Handles the closing /ngs element during SAX reading. It logs a SEVERE message when refFileType
 * is not FASTA and detaches the root element. The stored converter is never used by these methods.
 */
package cn.edu.lantatec.ngsml.core.conversion;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;

class RefFileTypeHandler implements ElementHandler {

    final FastaConverter converter;

    RefFileTypeHandler(FastaConverter converter) {
        this.converter = converter;
    }

    @Override
    public void onEnd(ElementPath elem) {
        Element ngsNode = elem.getCurrent();
        String refFileTypeValue = ngsNode.attributeValue("refFileType", "");
        // Only logs the mismatch; reading continues and convert(String) still returns its
        // sequences.
        if (!refFileTypeValue.equals("FASTA")) {
            Logger.getLogger(FastaConverter.class.getName()).log(Level.SEVERE, "The NGSML file missing attribute: refFileType=\"FASTA\"!");
        }
        ngsNode.detach();
    }

    @Override
    public void onStart(ElementPath elem) {
    }
}
