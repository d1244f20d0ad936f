/*
 * Hands out the shared Merger for a file type through one singleton factory; only FASTA and FASTQ
 * have one.
 */
package cn.edu.lantatec.ngsml.core.conversion;

public class MergeFactory {

    private static final MergeFactory INSTANCE = new MergeFactory();

    private MergeFactory() {

    }

    public static MergeFactory getInstance() {
        return INSTANCE;

    }

    public Merger getMerger(Converter.FileType type) {
        switch (type) {
            case FASTA:
                return FastaMerger.INSTANCE;
            case FASTQ:
                return FastqMerger.INSTANCE;
            // Other types get null, so callers must check before merging.
            default:
                return null;
        }
    }
}
