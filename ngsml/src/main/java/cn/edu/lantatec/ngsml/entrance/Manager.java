/*
 * Parses the command line and either opens the Swing editor on the event thread, prints usage
 * text, or hands a conversion to a background RunThread. With no arguments the window opens; a
 * first argument of -h prints help; exactly six arguments are read as flag/value pairs. The
 * constructor must run before anything logs, because it sets up the shared logger and creates the
 * static log wrapper that RunThread also reports through.
 */
package cn.edu.lantatec.ngsml.entrance;

import cn.edu.lantatec.ngsml.gui.MainFrame;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class Manager {

    public static final String programName = "NGSMLEditor";
    public static final String version = "1.0";
    public static final String author = "Alex Morgan, Jamie Lee, Sam Taylor";
    public static final String institute = "EXAMPLE UNIVERSITY Research Group";
    public static final String helpDoc = "NGSMLEditor_manual.html";
    public static final String guide = "NGSMLEditor_manual.html";

    /**
     * Shared by the whole program; the constructor opens it to every level so the logger itself
     * filters nothing.
     */
    public static final Logger logger = Logger.getLogger(Manager.class.getName());
    public static final String TYPE_HELP = "Conversion Type:\n"
            + "-fa2ngsml  FASTA to NGSML\n"
            + "-ngsml2fa  NGSML to FASTA\n"
            + "-fq2ngsml  FASTQ to NGSML\n"
            + "-ngsml2fq  NGSML to FASTQ\n"
            + "-sam2ngsml SAM to NGSML\n"
            + "-ngsml2sam NGSML to SAM\n"
            + "-gff32ngsml GFF3 to NGSML\n"
            + "-ngsml2gff3 NGSML to GFF3\n";

    /**
     * Static, yet assigned only inside the constructor, so it stays null until a Manager has been
     * built.
     */
    public static LogManager log = null;

    public Manager() {
        // Asks SimpleFormatter to print just the message (argument 5) and a line separator,
        // without timestamp, source or level.
        System.setProperty("java.util.logging.SimpleFormatter.format", "%5$s%n");
        logger.setLevel(Level.ALL);
        log = new LogManager(logger);
    }

    /**
     * With no arguments the editor window opens. A conversion thread keeps the program running
     * until it ends.
     */
    public static void main(String[] args) {
        Manager manager = new Manager();
        // Only a return of 0, meaning no arguments, opens the editor; help, conversion and
        // argument errors leave the window closed.
        if (manager.checkArgs(args) == 0) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    new MainFrame().setVisible(true);
                }
            });
        }
    }

    /**
     * Returns 0 for no arguments, 3 when the first argument is -h, 2 once six arguments have
     * started a conversion, and -1 for any other count or an exception.
     */
    public int checkArgs(String[] args) {
        //check number of arguments
        int n = args.length;
        if (n == 0) {
            log.info("NGSMLEditor GUI started!");
            return 0;
        } else {
            try {
                //analyse cmd
                if (args[0].equals("-h")) {
                    cmdHelp();
                    return 3;
                } else if (n == 6) {
                    String input = "";
                    String output = "";
                    String type = "";
                    // Flags sit at even positions with their values after them; unknown flags are
                    // skipped, a repeated flag keeps its last value and an absent one leaves an
                    // empty string. For example -c fa2ngsml -i a.fa -o b.xml gives type fa2ngsml,
                    // input a.fa and output b.xml.
                    for (int i = 0; i < n; i += 2) {
                        if (args[i].equals("-i")) {
                            input = args[i + 1];
                        } else if (args[i].equals("-o")) {
                            output = args[i + 1];
                        } else if (args[i].equals("-c")) {
                            type = args[i + 1];
                        }
                    }
                    //start convert
                    startConvert(input, output, type);
                    // The conversion runs on its own thread, so 2 only means it was started, not
                    // that it succeeded.
                    return 2;
                } else {
                    log.severe("Arguments not correct!");
                    return -1;
                }
            } catch (Exception e) {
                // Any exception while matching flags or launching the thread ends here and is
                // reported as an argument error.
                log.severe("Arguments error!");
                return -1;
            }
        }
    }

    public void startConvert(String input, String outputDir, String type) {
        new Thread(new RunThread(input, outputDir, type)).start();
    }

    public void cmdHelp() {
        log.console("-c\tConversion type.\n"
                + "-i\tInput file.\n"
                + "-o\tOutput file.\n");
        log.console(TYPE_HELP);
        String example = "Example:\n"
                + "java -jar NGSMLEditor.jar -c fa2ngsml -i path\\xxx.FASTA -o path\\xxx.xml";
        log.console(example);
    }

    /**
     * Thin wrapper over the shared logger; console alone bypasses logging and prints straight to
     * standard output, which is how the help text reaches the user.
     */
    public class LogManager {

        Logger logger = null;

        LogManager(Logger loggerobj) {
            this.logger = loggerobj;
        }

        public void info(String message) {
            logger.log(Level.INFO, message);
        }

        public void warning(String message) {
            logger.warning(message);
        }

        public void severe(String message) {
            logger.severe(message);
        }

        public void console(String message) {
            System.out.println(message);
        }
    }
}
