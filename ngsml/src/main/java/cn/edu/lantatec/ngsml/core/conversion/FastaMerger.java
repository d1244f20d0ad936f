/*
 * Builds a new FastaFile holding the records of every FastaFile in the array, in array order and
 * then record order; the input files are left unchanged.
 */
package cn.edu.lantatec.ngsml.core.conversion;

import java.util.ArrayList;
import java.util.List;

/**
 * Merge fasta files into one big fasta file.
 */
public class FastaMerger implements Merger<FastaFile> {

    public final static FastaMerger INSTANCE = new FastaMerger();

    @Override
    public FastaFile merge(NGSFile[] ngsfile) {
        List<FastaFile> list = new ArrayList<>();
        for (NGSFile file : ngsfile) {
            // Entries that are not FastaFile raise ClassCastException, which is swallowed, so
            // those entries are skipped.
            try {
                FastaFile f = (FastaFile) file;
                list.add(f);
            } catch (Exception e) {
            }
        }
        FastaFile out = new FastaFile();
        for (FastaFile ff : list) {
            for (int i = 0; i < ff.getSeqCount(); i++) {
                out.addSeq(ff.getDesAt(i), ff.getSeqAt(i));
            }
        }

        return out;
    }
}
