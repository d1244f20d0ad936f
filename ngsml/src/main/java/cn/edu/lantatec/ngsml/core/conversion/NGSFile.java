package cn.edu.lantatec.ngsml.core.conversion;

/**
 * Common contract for parsed NGS files. read returns the instance so calls can chain. GFF3File
 * returns null when the file content cannot be loaded.
 */
public interface NGSFile {

    Converter.FileType getType();

    /**
     * Get whether the file is a text file or a binary file.
     * Binary file doesn't need to parse content
     * @return True if the file is a text file, false otherwise.
     */
    boolean isText();

    /**
     * Read the file and parse the content according to the protocol.
     * @param file the path and name of NGS data file
     * @return an initialized instance
     * @throws Exception
     */
    NGSFile read(String file) throws Exception;

    /**
     * If this file is not a binary file, user maybe need to get all content of
     * this file in a byte array
     *
     * @return a byte-array
     */
    byte[] toBytes();


}
