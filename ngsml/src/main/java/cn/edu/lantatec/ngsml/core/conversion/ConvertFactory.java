package cn.edu.lantatec.ngsml.core.conversion;

/**
 * Fatory for object converter.
 */
public class ConvertFactory {
    
    private static final ConvertFactory INSTANCE = new ConvertFactory();
    
    private ConvertFactory() {
        
    }
    
    public static ConvertFactory getInstance() {
        return INSTANCE;
    }
    
    /**
     * dom4j converter generator.
     * @param type  Converter type, For example, Converter.FileType.FASTA.
     * @return  Converter object.
     */
    public Converter getConverter(Converter.FileType type) {
        switch(type){
            case FASTA: return new FastaConverter();
            case FASTQ: return new FastqConverter();
            case SAM:   return new SAMConverter();
            case GFF3:  return new GFF3Converter();
            default:    return null;
        }
    }
}
