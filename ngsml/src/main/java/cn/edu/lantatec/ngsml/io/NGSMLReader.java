/*
 * Parses an XML file, given as a path string or a File, into a dom4j Document. Callers share one
 * instance from getInstance; every read builds its own SAXReader through createReader, so no
 * parser is shared between calls.
 */
package cn.edu.lantatec.ngsml.io;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class NGSMLReader 
{

	private static final NGSMLReader INSTANCE = new NGSMLReader();  
	
	
	private NGSMLReader()
	{
	
	}

	
	public static NGSMLReader getInstance()
	{
		return INSTANCE;
	}
	

	/**
	 * creates a reader that does not resolve external entities
	 */
	private static SAXReader createReader()
	{
		SAXReader reader = new SAXReader();
		try
		{
			// If the first setFeature throws, the later ones are skipped and the reader keeps its
			// default settings.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (SAXException e)
		{
			// the parser does not support these features, keep its defaults
		}
		return reader;
	}
	
	
	public Document read(String file) throws DocumentException
	{
		SAXReader reader = createReader();
		return reader.read(new File(file));
	}
	
	
	public Document read(File file) throws DocumentException
	{
		SAXReader reader = createReader();
		return reader.read(file);
	}

}
