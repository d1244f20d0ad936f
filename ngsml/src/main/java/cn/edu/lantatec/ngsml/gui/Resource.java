package cn.edu.lantatec.ngsml.gui;

import javax.swing.ImageIcon;

/**
 * Icons of the editor, loaded once from the classpath. The images are blank 16x16 placeholders
 * until the real art is drawn.
 */
public class Resource {

    private static final Resource INSTANCE = new Resource();

    public final ImageIcon ATTRIBUTE_ICON = load("attribute.png");
    public final ImageIcon ELEMENT_ICON = load("element.png");
    public final ImageIcon NAMESPACE_ICON = load("namespace.png");

    private Resource() {

    }

    public static Resource getInstance() {
        return INSTANCE;
    }

    private static ImageIcon load(String name) {
        return new ImageIcon(Resource.class.getResource("/icons/" + name));
    }
}
