/*
 * Stores the file type and text flag passed at construction and returns them unchanged. toBytes
 * yields an empty array unless a subclass overrides it.
 */
package cn.edu.lantatec.ngsml.core.conversion;

/**
 * implements basic methods of interface NGSFile.
 */
public abstract class AbstractNGSFile implements NGSFile{
    private Converter.FileType type;
    private boolean text;
    
    public AbstractNGSFile(Converter.FileType type, boolean text){
        this.type = type;
        this.text = text;
    }
    
    @Override
    public Converter.FileType getType(){
        return type;
    }
    
    @Override
    public boolean isText(){
        return text;
    }
    
    @Override
    public byte[] toBytes(){
        return new byte[]{};
    }
}
