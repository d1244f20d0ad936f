package cn.edu.lantatec.ngsml.core.conversion;

import cn.edu.lantatec.ngsml.core.NGSException;

import org.dom4j.Document;

/**
 * Interface of object converters.
 *
 * @param <E> For example, FastaFile.
 */
public interface Converter<E extends NGSFile> {

    enum FileType {
        XML, FASTA, FASTQ, SAM, GFF3, UNKNOW
    }

    /**
     * Return converter type;
     *
     * @return For example, Converter.FileType.FASTA.
     */
    FileType getType();

    /**
     * Convert NGS file to dom4j document. For example, convert FastaFile to
     * dom4j document.
     *
     * @param file  NGS file object.
     * @return  Return a dom4j document, return null if conversion fails.
     * @throws NGSException
     */
    Document convert(E file) throws NGSException;

    /**
     * Convert dom4j document to NGS file. For example, convert dom4j document to a
     * FastaFile object.
     *
     * @param doc   Given dom4j document.
     * @return  Return NGS file type, return null if conversion fails.
     * @throws NGSException
     */
    NGSFile convert(Document doc) throws NGSException;

    /**
     * Convert an NGSML document file to NGS file. For example, convert an NGSML
     * document file to a FastaFile.
     * @param inputFile     Path of an NGSML document file.
     * @return  Return NGS file type, return null if conversion fails.
     * @throws NGSException
     */
    NGSFile convert(String inputFile) throws NGSException;

    /**
     * Convert NGS file to dom4j document NGSML file. For example, convert a Fasta file to a
     * NGSML document file.
     * @param inputFile     Path of a Fasta file.
     * @param outputFile    Path of the output NGSML document file.
     * @return  Converted sequence numbers.
     * @throws NGSException
     */
    int convert(String inputFile, String outputFile) throws NGSException;

    /**
     * Convert NGS file to dom4j document. For example, convert FastaFile to
     * dom4j document and the document is saved to outputfile;.
     *
     * @param file  NGS file class.
     * @param outputFile    Path of the output NGSML document file.
     * @return  Converted sequence numbers.
     * @throws NGSException
     */
    int convert(E file, String outputFile) throws NGSException;
}
