package cn.edu.lantatec.ngsml.util;

import java.io.File;
import java.util.ArrayList;

public class AutoCMDThread extends Thread
{
	ArrayList<String> commandline;
    /**
     * Read once, when the thread object is created.
     */
    String curDir = System.getProperty("user.dir");
    
    public AutoCMDThread(ArrayList<String> cmdStr) 
    {
    	commandline=cmdStr;
    }
    
    @Override
    public void run() 
    {
    	command(commandline);
    }
    
    /**
     * execute the command
     * @param cmd, command line parameters
     */
    private synchronized void command(ArrayList<String> cmd) 
    {
    	try
    	{
    		String[] params=new String[cmd.size()];
    		cmd.toArray(params);
    		ProcessBuilder builder=new ProcessBuilder(params);
    		// The first list element is the program to run; it starts in NGSFormatConverter under
    		// the working directory.
    		builder.directory(new File(curDir+"/NGSFormatConverter/"));
    		// The program writes to this console, so a full pipe never blocks it.
    		builder.inheritIO();
    		Process p=builder.start();
    		try
    		{
    			// Blocks this thread until the external process exits.
    			p.waitFor();
    		}catch (InterruptedException e)
    		{
    			e.printStackTrace();
    		}
    	}catch (Exception e)
    	{
    		// Failures are printed, never thrown, so run() always ends normally.
    		System.out.println(e.toString());
    	}
    }
}
