/*
 * Describes one model node found by CheckFactory.find: its path, a copy of the node, and either an
 * attribute value type or the attributes and elements allowed under it. Callers can list those
 * names, test whether a name is present and validate an attribute value against its value type.
 * Queries about children answer false on an attribute checker.
 */
package cn.edu.lantatec.ngsmllib;

import cn.edu.lantatec.ngsmllib.node.AttributeType;
import cn.edu.lantatec.ngsmllib.node.BasicAttribute;
import cn.edu.lantatec.ngsmllib.node.DefaultElement;
import cn.edu.lantatec.ngsmllib.node.NGSNode;

import java.util.ArrayList;
import java.util.List;

public class Checker {
	/**
	 * Empty by default, so the two constructors without lists give empty arrays from listAttrs and
	 * listElements.
	 */
	private List<DefaultElement> elements = new ArrayList<DefaultElement>();
	private List<BasicAttribute> attrs = new ArrayList<BasicAttribute>();
	private String xpath = "";
	private NGSNode node = null;
	private AttributeType attrType = null;

	public Checker(String xpath, NGSNode node, List<DefaultElement> elements,
			List<BasicAttribute> attrs) {
		this.xpath = xpath;
		this.node = node;
		this.elements = elements;
		this.attrs = attrs;
	}

	public Checker(String xpath, NGSNode node) {
		this.xpath = xpath;
		this.node = node;
	}

	/**
	 * A null attrType makes this checker behave as an element checker with no children.
	 */
	public Checker(String xpath, NGSNode node, AttributeType attrType) {
		this.xpath = xpath;
		this.node = node;
		this.attrType = attrType;
	}

	public String getXpath() {
		return xpath;
	}

	public NGSNode getNode() {
		return node;
	}

	public AttributeType getAttrType() {
		return attrType;
	}

	/**
	 * An attribute checker is one created with an attribute type.
	 */
	public boolean isAttr() {
		// The kind depends only on whether an attribute type was given.
		if (attrType == null) {
			return false;
		}
		return true;
	}

	public boolean hasAttr(String name) {
		if (isAttr()) {
			return false;
		}
		for (BasicAttribute ba : this.attrs) {
			if (ba.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	public boolean hasElement(String name) {
		if (isAttr()) {
			return false;
		}
		for (DefaultElement de : this.elements) {
			if (de.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Names come in list order, which for find is the model's child order.
	 */
	public String[] listAttrs() {
		String[] array = new String[attrs.size()];
		int i = 0;
		for (BasicAttribute ba : this.attrs) {
			array[i] = ba.getName();
			i++;
		}
		return array;
	}

	public String[] listElements() {
		String[] array = new String[elements.size()];
		int i = 0;
		for (DefaultElement de : this.elements) {
			array[i] = de.getName();
			i++;
		}
		return array;
	}

	public boolean isAttrValid(String name, String value) {
		if (isAttr()) {
			return false;
		}
		// The first attribute with a matching name decides the result; an unknown name gives
		// false.
		for (BasicAttribute ba : this.attrs) {
			if (ba.getName().equals(name)) {
				return ba.getValueType().isValid(value);
			}
		}
		return false;
	}
}
