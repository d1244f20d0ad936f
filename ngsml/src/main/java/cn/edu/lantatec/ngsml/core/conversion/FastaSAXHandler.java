/*
 * Declares an empty class with no fields or methods.
 */
package cn.edu.lantatec.ngsml.core.conversion;

public class FastaSAXHandler {
}
