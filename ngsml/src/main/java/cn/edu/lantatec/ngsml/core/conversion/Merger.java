/*
 * Combines several NGS files into one result of type E.
 */
package cn.edu.lantatec.ngsml.core.conversion;

import cn.edu.lantatec.ngsml.core.NGSException;

public interface Merger<E extends NGSFile> {

    E merge(NGSFile[] files) throws NGSException;

}
