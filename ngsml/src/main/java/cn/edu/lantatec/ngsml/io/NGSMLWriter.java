/*
 * Writes a dom4j Document to a file as indented, pretty-printed UTF-8 XML; callers share one
 * instance from getInstance.
 */
package cn.edu.lantatec.ngsml.io;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class NGSMLWriter 
{

	private static final NGSMLWriter INSTANCE = new NGSMLWriter();  
	
	
	private NGSMLWriter()
	{
	
	}

	
	public static NGSMLWriter getInstance()
	{
		return INSTANCE;
	}
	

	
	public void write(Document doc, String file) throws IOException
	{

		// The file is created or overwritten.
		FileWriter fw = new FileWriter(file, StandardCharsets.UTF_8);
		// Pretty printing with indentation; the file is written in the encoding that the XML
		// declaration names.
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
        format.setIndent(true);
        XMLWriter writer = new XMLWriter(fw, format);
        writer.write(doc);
        // Closing the XMLWriter flushes the output and closes the FileWriter under it, so nothing
        // else needs closing.
        writer.close();
	}

}
