/*
 * Runs a batch conversion off the event thread. doInBackground picks one converter for the whole
 * batch, converts each input into outDir, publishes "Finish" or "Failed" per file and raises the
 * progress; process forwards those statuses and the progress to the optional ConvertFrame on the
 * event thread. done then clears the frame's running state and logs the names of the written files
 * and the elapsed time.
 */
package cn.edu.lantatec.ngsml.gui;

import cn.edu.lantatec.ngsml.core.NGSException;
import cn.edu.lantatec.ngsml.core.conversion.ConvertFactory;
import cn.edu.lantatec.ngsml.core.conversion.Converter;
import cn.edu.lantatec.ngsml.core.conversion.NGSFile;
import cn.edu.lantatec.ngsml.io.NGSIOFactory;
import cn.edu.lantatec.ngsml.util.FileHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

public class ConvertWorker extends SwingWorker<List<String>, String> {

    private String[] inputs;
    private Converter.FileType input;
    private Converter.FileType output;
    private String outDir;
    private ConvertFrame frame;
    /**
     * Written at the end of doInBackground and read in done, which Swing runs only after the
     * background work has returned.
     */
    private String time = "";

    public ConvertWorker(String[] inputs, Converter.FileType input, Converter.FileType output,
            String outDir, ConvertFrame frame) {
        this.inputs = inputs;
        this.input = input;
        this.output = output;
        this.outDir = outDir;
        this.frame = frame;
    }

    /**
     * Without a frame no status, progress or running state is shown; results still go to
     * ConvertFrame's static logger.
     */
    public ConvertWorker(String[] inputs, Converter.FileType input, Converter.FileType output,
            String outDir) {
        this(inputs, input, output, outDir, null);
    }

    @Override
    protected List<String> doInBackground() throws Exception {
        long t1, t2;
        t1 = System.currentTimeMillis();

        Converter converter = null;
        String type = "";
        boolean toXML = true;
        List<String> outputs = new ArrayList<>();

        // If neither side is XML no converter is chosen, nothing is converted and done logs an
        // empty file list.
        if (input == Converter.FileType.XML) {
            converter = ConvertFactory.getInstance().getConverter(output);
            type = output.toString();
            toXML = false;
        }
        if (output == Converter.FileType.XML) {
            converter = ConvertFactory.getInstance().getConverter(input);
            type = input.toString();
            toXML = true;
        }

        if (converter != null) {

            // i counts files attempted; progress is the percentage of inputs.length they make.
            int i = 0;
            // Progress moves only after a success and uses integer division: with 3 inputs it goes
            // 33, 66, 100, and if the second file fails it goes 33, then 100.
            for (String in : inputs) {
                i++;
                try {
                    String out = getOutput(in);
                    if (toXML) {
                        NGSFile ngsfile = NGSIOFactory.getInstance().read(in, type);
                        converter.convert(ngsfile, out);
                    } else {
                        converter.convert(in, out);
                    }

                    outputs.add(out);
                    setProgress(i * 100 / inputs.length);
                    // Several publish calls may be merged, so process can receive more than one
                    // status in a single list.
                    publish(new String[]{"Finish"});

                } catch (NGSException | IOException ex) {
                    // A failing file is logged and skipped; the loop goes on with the next input
                    // and this one is left out of outputs.
                    publish(new String[]{"Failed"});
                    ConvertFrame.getLogger().severe(ex.getMessage());
                } catch (Exception ex) {
                    publish(new String[]{"Failed"});
                    ConvertFrame.getLogger().severe(ex.getMessage());
                }
            }

        } else {
            ConvertFrame.getLogger().severe("Conversion is failed!");
        }
        t2 = System.currentTimeMillis();
        float f = (t2 - t1) / 1000.0f;
        time = f + " s";
        return outputs;
    }

    @Override
    protected void process(List<String> chunks) {
        if (frame != null) {
            for (String s : chunks) {
                frame.updateNextStatus(s);
            }
            frame.updateProgressbar(getProgress(), 100);

        }
    }

    @Override
    protected void done() {
        try {
            List<String> outputs = get();
            if (frame != null) {
                frame.setRunningState(false);
            }

            StringBuilder sb = new StringBuilder("Finish file(s): ");
            for (String s : outputs) {
                // Each name is followed by a comma, e.g. "Finish file(s): a.xml,b.xml,".
                sb.append(new File(s).getName()).append(",");
            }
            ConvertFrame.getLogger().info(sb.toString());

            ConvertFrame.getLogger().info("Done! Used Time: " + time);

        } catch (InterruptedException | ExecutionException ex) {
            ConvertFrame.getLogger().severe(ex.getMessage());
        }
    }

    /**
     * Unlike the command-line path, this neither creates directories nor reserves the file; the
     * extension is the output type's string form, with _1, _2 and so on added while a file of that
     * name exists.
     */
    private String getOutput(String input) {

        String filename = FileHelper.getNameWithoutSuffix(input);
        String out = outDir + File.separator + filename + "." + output.toString();

        // append a counter until the name is not taken yet
        int i = 1;
        while (new File(out).exists()) {

            String fname = filename + "_" + i;
            i++;
            out = outDir + File.separator + fname + "." + output.toString();
        }

        return out;
    }

}
