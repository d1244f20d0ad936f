/*
 * Static helpers for path strings and files: splitting a path into parent, name and suffix,
 * formatting a file's length as a size label, and reading a whole file into one String.
 */
package cn.edu.lantatec.ngsml.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileHelper 
{
	/**
	 * @param file, the path of a dir or file
	 * @return the parent path of the dir or file
	 */
	public static String getParentPath(String file)
	{
		File f=new File(file);
		return f.getParent();
	}
	
	
	public static String getNameWithoutSuffix(String file)
	{
		File f=new File(file);				
		String name = f.getName();
		// Only the last dot counts, so "a.tar.gz" gives "a.tar"; a name with no dot comes back
		// whole.
		int dot = name.lastIndexOf(".");				
			
		if (dot == -1)
			return name;
		else
			return name.substring(0, dot);
	}
	
	
	public static String getFileName(String file)
	{
		File f=new File(file);				
		return f.getName();
	}
	
	
	/**
     * get the suffix of a input file
     * @param filename 
     * @return the suffix without point
     */
    public static String getSuffix(String filename)
    {
    	// With no dot, lastIndexOf gives -1, the start index becomes 0 and the whole name is
    	// returned.
    	return filename.substring(filename.lastIndexOf(".")+1, filename.length());
    }
    
    
    public static String getFileSize(File file)
    {
		long s = file.length();
		String fileSize;
		
		if( s < 1024) 
		{
			fileSize = s + "B";
		}
		else 
		{
			// After this integer division s is whole kilobytes, so 1536 bytes gives 1 and the
			// label "1.0KB".
			s = s / 1024;
			if ( s < 1024 ) 
			{
				double dd = s;
				BigDecimal bm = new BigDecimal(dd);
				dd = bm.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				fileSize = dd + "KB";
			}
			else 
			{
				// Dividing by 1024.0 keeps the fraction: 1536 KB becomes 1.5 and prints as
				// "1.5MB".
				double dd = s / 1024.0;
				if (dd < 1024)
				{
					BigDecimal bm = new BigDecimal(dd);
					dd = bm.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
					fileSize = dd + "MB";
				}
				else 
				{
					dd = dd / 1024.0;
					BigDecimal bm = new BigDecimal(dd);
					dd = bm.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
					fileSize = dd + "GB";
				}
			}
		}
		
		return fileSize;
    }
    
    
    private FileHelper() {}
    
    public static String read(final String fileName) throws Exception 
    {
    	   // Bytes are decoded once at the end, so no character is split between two chunks.
    	   ByteArrayOutputStream content = new ByteArrayOutputStream();
    	   final int bufSize = 10240 * 1024;
    	   byte[] bs = new byte[bufSize];
    	   final ByteBuffer byteBuf = ByteBuffer.allocate(bufSize);
    	   try (FileChannel channel = new RandomAccessFile(fileName, "r").getChannel()) {
    	   	while (channel.read(byteBuf) != -1) 
    	   	{
    	   	   // position is the number of bytes this read put in the buffer; get(bs) copies the
    	   	   // whole buffer, but only that many reach content.
    	   	   int size = byteBuf.position();
    	   	   byteBuf.rewind();
    	   	   byteBuf.get(bs);

    	   	   content.write(bs, 0, size);
    	   	   byteBuf.clear();
    	   	}
    	   }

    	   return content.toString();
    }

}
