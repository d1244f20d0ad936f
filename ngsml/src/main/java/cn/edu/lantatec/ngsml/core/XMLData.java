package cn.edu.lantatec.ngsml.core;

/**
 * User object of a node in the editor tree: an element, attribute or namespace of an NGSML
 * document, with the path of its model node.
 */
public class XMLData {

    private String name;
    private String value;
    private DataType type;
    private String xpath;

    public XMLData(String name, String value, DataType type, String xpath) {
        this.name = name;
        this.value = value;
        this.type = type;
        this.xpath = xpath;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public DataType getType() {
        return type;
    }

    public String getXpath() {
        return xpath;
    }

    /**
     * A JTree shows a node by this text, so the tree lists names; the value is the tooltip.
     */
    @Override
    public String toString() {
        return name;
    }
}
