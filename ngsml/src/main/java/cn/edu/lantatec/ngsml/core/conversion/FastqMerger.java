/*
 * Concatenates the records of several FASTQ files into one new FastqFile, keeping the order of the
 * files and of the records within each.
 */
package cn.edu.lantatec.ngsml.core.conversion;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Sequence merger for fastq file.
 */
public class FastqMerger implements Merger<FastqFile> {

    public static final FastqMerger INSTANCE = new FastqMerger();

    @Override
    public FastqFile merge(NGSFile[] ngsfile) {
        List<FastqFile> list = new ArrayList<>();
        // An element that is not a FastqFile fails the cast and is skipped without notice.
        for (NGSFile ngs : ngsfile) {
            try {
                FastqFile f = (FastqFile) ngs;
                list.add(f);
            } catch (Exception e) {
            }
        }
        // Records are copied through addSeq, so the result has parsed records but an empty
        // seq_lines.
        FastqFile out = new FastqFile();
        for (FastqFile ff : list) {
            for (int i = 0; i < ff.getSeqCount(); i++) {
                out.addSeq(ff.getDesAt(i), ff.getSeqAt(i), ff.getQualAt(i));
            }
        }
        return out;
    }
}
