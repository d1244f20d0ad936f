package cn.edu.lantatec.ngsml.core.conversion;

import org.dom4j.Document;

/**
 * Abstract methods for some common tasks in other converters.
 * @param <E> Converter type.
 */
public abstract class AbstractConverter<E extends NGSFile> implements Converter<E> {
    
    private static long seqNumber = 0;
    private static long seqinfoNumber = 0;
    
    private Converter.FileType type;
    
    public AbstractConverter(Converter.FileType type){
        this.type = type;
    }
    
    
    @Override
    public Converter.FileType getType() {
        return type;
    }
    
    /**
     * Reset sequential number every time a new file is parsed,
     * Call in methods convert();
     */
    public void resetSequentialNumber(){
        seqNumber = 0;
        seqinfoNumber = 0;
    }
    
    /**
     * Generate a unique nid for a sequence in doc,
     * style: s+number, e.g, s10.
     * @param doc Given dom4j document.
     * @return A unique nid according to the given digits.
     */
    public String getUniqueNid(Document doc){
        return "s"+getStr(getSequentialNumber());
    }
    
    /**
     * Generate a unique nid for a qual in doc,
     * style: q+number, e.g, q10.
     * @param doc Given dom4j document.
     * @return A unique nid according to the given digits.
     */
    public String getUniqueQualNid(Document doc){
        return "q"+getStr(getSequentialNumber());
    }
    
    /**
     * Generate a unique nid for a seqinfo in doc,
     * style: si+number, e.g, si10.
     * @param doc Given dom4j document.
     * @return A unique seqinfo nid according to the given digits.
     */
    public String getUniqueSeqinfoNid(Document doc){
        return "si"+getStr(getSeqInfoNumber());
    }
    
    private long getSequentialNumber(){
        seqNumber++;
        return seqNumber;
    }
    
    private long getSeqInfoNumber(){
        seqinfoNumber++;
        return seqinfoNumber;
    }
    
    private String getStr(long num){
        return String.valueOf(num);
    }
}
