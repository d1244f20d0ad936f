package cn.edu.lantatec.ngsml.core;

/**
 * Exception for NGS file manipulation methods.
 */
public class NGSException extends Exception
{

    public NGSException(String msg)
    {
        super(msg);
    }
}
