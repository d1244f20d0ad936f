package cn.edu.lantatec.ngsml.core;

/**
 * Data Type (Element, attribute, Namespace) in NGSML document.
 */
public enum DataType
{
    Attribute, Element, Namespace;
}
