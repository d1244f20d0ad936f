/*
 * Performs one command-line conversion on its own thread. The constructor maps the type keyword to
 * an input and an output file type; run picks the converter for whichever side is not XML,
 * reserves a free output file, then either parses the input into an NGSFile first (toward XML) or
 * passes the input path straight to the converter (from XML). Outcome and elapsed time are
 * reported through Manager.log, so a Manager must exist before run is called.
 */
package cn.edu.lantatec.ngsml.entrance;

import cn.edu.lantatec.ngsml.core.NGSException;
import cn.edu.lantatec.ngsml.core.conversion.ConvertFactory;
import cn.edu.lantatec.ngsml.core.conversion.Converter;
import cn.edu.lantatec.ngsml.core.conversion.NGSFile;
import cn.edu.lantatec.ngsml.io.NGSIOFactory;
import cn.edu.lantatec.ngsml.util.FileHelper;

import java.io.File;
import java.io.IOException;

public class RunThread implements Runnable {

    private String input;
    private String output;
    private String type;
    private Converter.FileType enum_input;
    private Converter.FileType enum_output;

    public RunThread(String input, String output, String type) {
        this.input = input;
        this.output = output;
        this.type = type;
        // An unrecognised keyword, including the empty string left when -c is absent, matches no
        // case and leaves both file types null, so run finds no converter and logs failure.
        switch (this.type) {
            case "fa2ngsml":
                enum_input = Converter.FileType.FASTA;
                enum_output = Converter.FileType.XML;
                break;
            case "ngsml2fa":
                enum_input = Converter.FileType.XML;
                enum_output = Converter.FileType.FASTA;
                break;
            case "fq2ngsml":
                enum_input = Converter.FileType.FASTQ;
                enum_output = Converter.FileType.XML;
                break;
            case "ngsml2fq":
                enum_input = Converter.FileType.XML;
                enum_output = Converter.FileType.FASTQ;
                break;
            case "sam2ngsml":
                enum_input = Converter.FileType.SAM;
                enum_output = Converter.FileType.XML;
                break;
            case "ngsml2sam":
                enum_input = Converter.FileType.XML;
                enum_output = Converter.FileType.SAM;
                break;
            case "gff32ngsml":
                enum_input = Converter.FileType.GFF3;
                enum_output = Converter.FileType.XML;
                break;
            case "ngsml2gff3":
                enum_input = Converter.FileType.XML;
                enum_output = Converter.FileType.GFF3;
                break;
        }
    }

    @Override
    public void run() {

        long t1, t2;
        t1 = System.currentTimeMillis();

        Converter converter = null;
        String type = "";
        boolean toXML = true;

        // The converter always belongs to the non-XML side, and type is that side's name, which
        // the reader uses as the input format when converting toward XML.
        if (enum_input == Converter.FileType.XML) {
            converter = ConvertFactory.getInstance().getConverter(enum_output);
            type = enum_output.toString();
            toXML = false;
        }
        if (enum_output == Converter.FileType.XML) {
            converter = ConvertFactory.getInstance().getConverter(enum_input);
            type = enum_input.toString();
            toXML = true;
        }

        if (converter != null) {
            try {
                String out = getOutput(this.output);
                if (toXML) {
                    NGSFile ngsfile = NGSIOFactory.getInstance().read(input, type);
                    converter.convert(ngsfile, out);
                } else {
                    converter.convert(input, out);
                }

            } catch (NGSException | IOException ex) {
                // A failure is logged and run returns early, so no timing message is printed.
                Manager.log.severe(ex.getMessage());
                return;
            } catch (Exception ex) {
                Manager.log.severe(ex.getMessage());
                return;
            }
            t2 = System.currentTimeMillis();
            // Elapsed milliseconds become seconds, e.g. 2500 ms gives "2.5 seconds".
            float f = (t2 - t1) / 1000.0f;
            String time = f + " seconds";
            Manager.log.info("Conversion Finished successfully.\nUsed Time: " + time);
        } else {
            Manager.log.severe("Conversion is failed!");
        }

    }

    /**
     * Turns the requested output into an absolute, unused path, creating missing parent
     * directories and an empty file at the chosen name before the converter writes to it.
     */
    private String getOutput(String output) {

        // A bare file name has no parent of its own; it lies in the working directory.
        output = new File(output).getAbsolutePath();
        String fileNameSuffix = FileHelper.getFileName(output);
        String filename = FileHelper.getNameWithoutSuffix(output);
        String suffix = FileHelper.getSuffix(fileNameSuffix);
        String outDir = FileHelper.getParentPath(output);
        String out = outDir + File.separator + filename + "." + suffix;
        File file = new File(output);
        File fileParent = file.getParentFile();
        if (!fileParent.exists()) {
            fileParent.mkdirs();
        }
        // append a counter until the name is not taken yet
        int i = 1;
        // Numbering always restarts from the original base name: if name.suffix and name_1.suffix
        // both exist, the result is name_2.suffix.
        while (new File(out).exists()) {

            String fname = filename + "_" + i;
            i++;
            out = outDir + File.separator + fname + "." + suffix;
        }
        File file1 = new File(out);
        try {

            file1.createNewFile();

        } catch (IOException ex) {
            // A creation failure is only logged; the path is still returned and the conversion
            // still attempted.
            Manager.log.severe("Create file failed!" + out);
        }
        return out;
    }

}
