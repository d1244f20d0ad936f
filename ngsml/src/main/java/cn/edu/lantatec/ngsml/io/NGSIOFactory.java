/*
 * Reads an NGS file into an NGSFile by passing the path to the reader class that a type name
 * picks, and writes an NGSFile to disk as UTF-8 text or raw bytes, as its isText says. Callers
 * share one instance from getInstance.
 */
package cn.edu.lantatec.ngsml.io;

import cn.edu.lantatec.ngsml.core.conversion.Converter;
import cn.edu.lantatec.ngsml.core.conversion.NGSFile;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import lombok.Lombok;

/* 
 NGSIOFactory is responsible for reading and writing NGS format files 
 */
public class NGSIOFactory 
{
	private static final NGSIOFactory INSTANCE = new NGSIOFactory();  
	
	
	private NGSIOFactory()
	{
	
	}

	
	public static NGSIOFactory getInstance()
	{
		return INSTANCE;
	}
	
	
	
	public NGSFile read(String file, String type) throws IOException
	{
		try 
		{
			// The type must spell a Converter.FileType constant exactly, case included, e.g.
			// "FASTQ"; any other string makes valueOf throw IllegalArgumentException, which the
			// catch passes on.
			Converter.FileType filetype = Converter.FileType.valueOf(type);
			
			switch (filetype) 
			{
				case FASTA:
					return new cn.edu.lantatec.ngsml.core.conversion.FastaFile().read(file);
				case FASTQ:
					return new cn.edu.lantatec.ngsml.core.conversion.FastqFile().read(file);
				case SAM:
					return new cn.edu.lantatec.ngsml.core.conversion.SAMFile().read(file);
				case GFF3:
					return new cn.edu.lantatec.ngsml.core.conversion.GFF3File().read(file);
			}	 	
		} 
		catch (Throwable e) 
		{
			// sneakyThrow rethrows the caught error unchanged, so reader IOExceptions reach the
			// caller as they are.
			throw Lombok.sneakyThrow(e);
		}
		
		return null;		
	}
	
	
	public void write(NGSFile file, String filePath) throws IOException
	{
		if (file.isText())
		{
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(filePath)), "UTF-8"));		
			bw.write(file.toString());			
			bw.close();
		}
		else
		{
			BufferedOutputStream bs = new BufferedOutputStream(new FileOutputStream(filePath));
			bs.write(file.toBytes());			
			bs.close();
		}		
	}
}
