/*
 * Converts between a dom4j NGSML document and a Swing tree of DefaultMutableTreeNode objects whose
 * user objects are XMLData records holding a name, a value, a DataType and a path. parseDocToNode
 * walks the document recursively and adds each element's attribute nodes before its child element
 * nodes. parseNodeToDoc walks the tree back, rebuilding elements in the fixed NGSML namespace and
 * attaching attribute nodes to their enclosing element. Namespace nodes are created on the way in
 * but skipped on the way out, so on the way out the namespace comes from each element's QName.
 */
package cn.edu.lantatec.ngsml.core;

import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Parse NGSML dom4j document to a tree jTree in jSwing.
 * Meanwhile, parse tree jTree in jSwing to NGSML dom4j document.
 */
public class Parser {
    
    private Parser() {
        
    }
    
    /**
     * The root node gets the fixed path /ngs and an empty value whatever the root is called, and a
     * namespace node is added as its first child before its attributes and elements.
     */
    public static DefaultMutableTreeNode parseDocToNode(Document doc){
        Element root = doc.getRootElement();
        DefaultMutableTreeNode r = new DefaultMutableTreeNode(
                new XMLData(root.getQName().getName(), "", DataType.Element, "/ngs")
        );
        XMLData xmlns = new XMLData("xmlns", "http://www.sysbio.org.cn/ngsml/version1", DataType.Namespace, "");
        DefaultMutableTreeNode child = new DefaultMutableTreeNode(xmlns);
        r.add(child);
        return parseElement(root, r);
    }
    
    /**
     * The root node must hold Element data, because the recursion starts with a null parent and
     * only the Element branch replaces it with the element it builds.
     */
    public static Document parseNodeToDoc(DefaultMutableTreeNode root){
        Element e = parseToElement(root, null);
        return DocumentFactory.getInstance().createDocument(e);
    }
    
    private static DefaultMutableTreeNode parseElement(Element e, DefaultMutableTreeNode parent){
        parseAttr(e, parent);
        List eles = e.elements();
        for(Object obj: eles){
            Element ele = (Element) obj;
            // Each child element keeps its trimmed text as its value, and its dom4j path has its
            // name() steps rewritten by detachNamespace.
            XMLData data = new XMLData(ele.getQName().getName(), ele.getTextTrim(), DataType.Element,
                    detachNamespace(ele.getPath()));
            DefaultMutableTreeNode child = new DefaultMutableTreeNode(data);
            parent.add(child);
            parseElement(ele, child);
        }
        return parent;
    }
    
    private static void parseAttr(Element e, DefaultMutableTreeNode parent){
        List attrs = e.attributes();
        for(Object obj: attrs){
            Attribute attr = (Attribute) obj;
            // A schemaLocation attribute becomes two sibling nodes: an xmlns:xsi declaration with
            // the fixed schema-instance URI, and xsi:schemaLocation carrying the original value.
            if (attr.getName().equals("schemaLocation")){
                // xmlns:xsi
                XMLData xsi = new XMLData("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance", DataType.Attribute,
                        detachNamespace(attr.getPath()));
                DefaultMutableTreeNode child = new DefaultMutableTreeNode(xsi);
                parent.add(child);
                // xsi:schemaLocation
                XMLData schemaLocation = new XMLData("xsi:schemaLocation", attr.getValue(), DataType.Attribute,
                        detachNamespace(attr.getPath()));
                child = new DefaultMutableTreeNode(schemaLocation);
                parent.add(child);
            } else {
                XMLData data = new XMLData(attr.getQName().getName(), attr.getValue(), DataType.Attribute,
                        detachNamespace(attr.getPath()));
                DefaultMutableTreeNode child = new DefaultMutableTreeNode(data);
                parent.add(child);
            }
        }
    }
    
    private static String detachNamespace(String xpath){
        return xpath.replaceAll("/\\*\\[name\\(\\)='(\\w*)'\\]", "/$1");
    }
    
    private static Element parseToElement(DefaultMutableTreeNode node, Element parent){
        XMLData data = (XMLData) node.getUserObject();
        if (data.getType() == DataType.Element){
            String name = data.getName();
            // Namespace in node has no prefix.
            Element e = DocumentHelper.createElement(new QName(name,
                    Namespace.get("http://www.sysbio.org.cn/ngsml/version1")));
            // A blank or whitespace-only value adds no text to the element.
            if (!data.getValue().trim().isEmpty()){
                e.setText(data.getValue());
            }
            // Nested calls return the parent they were given; only the top call returns the newly
            // built element.
            if (parent != null){
                parent.add(e);
            } else {
                parent = e;
            }
            if (!node.isLeaf()){
                Enumeration enu = node.children();
                while (enu.hasMoreElements()){
                    DefaultMutableTreeNode n = (DefaultMutableTreeNode) enu.nextElement();
                    parseToElement(n, e);
                }
            }
        } else if (data.getType() == DataType.Attribute) {
            String name = data.getName();
            parent.addAttribute(name, data.getValue());
        }
        return parent;
    }
}
