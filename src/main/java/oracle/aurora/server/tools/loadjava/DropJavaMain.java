package oracle.aurora.server.tools.loadjava;

import java.util.StringTokenizer;
import java.util.Vector;

import oracle.aurora.util.tools.Options;

/**
 Entry point for dropjava.
 */
public class DropJavaMain {

    /**
     * Stays true unless run catches a ToolsException or ToolsError.
     */
    private boolean successFlag = true;

    /** Main.  Exits with status 1 on failure. */
    public static void main(String[] args) {
        DropJavaMain m = new DropJavaMain();
        m.run(args);
        // The exit status is 1 only on failure; on success main returns without calling exit.
        if (!m.success()) System.exit(1);
    }
    /** Entry point taking the whole command line as one String. */
    public static void serverMain(String args) {
        DropJavaMain m = new DropJavaMain();
        // serverMain never exits the process, even when the run fails.
        String[] argv = m.tokenize(args);
        m.run(argv);
    }

    /** Invoke for both main and serverMain */
    void run(String[] argv) {
        DropJava dj = new DropJava();
        try {
            dj.command(argv);
        }
        catch (ToolsException ex) {
            System.err.println("exiting  : "+ex.getMessage());
            if (dj.getOpts().getBoolean("-debug") && 
                ex.getChain() != null) {
                ex.getChain().printStackTrace(System.err);
            }
            successFlag = false;
        }
        catch (ToolsError ex) {
            System.err.println("exiting  : "+ex.getMessage());
            successFlag = false;
        }
    }
    /** Whether the run succeeded */
    boolean success() { return successFlag; }

    /**
     * Separate one String containing command into a String[]
     * split on whitespace.
     * <br/> -- assumes the line is well formed.
     */
    String[] tokenize(String args) {
        Vector argv = new Vector();
        // first argument is always "-kprb" to indicate kprb channel is
        // processing request.
        System.getProperty("oracle.aurora.rdbms.oracle_home");
        // "-kprb" is always the first argument, ahead of the tokens from the command string.
        argv.addElement("-kprb");
        // Splits on whitespace only; quoted arguments that contain spaces are split apart.
        StringTokenizer tokens = new StringTokenizer(args);
        while (tokens.hasMoreTokens()) {
            argv.addElement(tokens.nextToken());
        }
        String[] arga = new String[argv.size()];
        argv.copyInto(arga);
        return arga;
    }
    /**
     * Parse command line arguments.  Report problems.  The methods for setting
     * login and log are more convenient.
     */
    public DropJava parseArgs(String[] argv) {
        DropJavaOptions opts = new DropJavaOptions();
        // The options object is shared with the DropJava instance, so parsing after construction
        // still changes what it sees.
        DropJava dj = new DropJava(opts);
        Options.Args args = new Options.Args(argv);
        opts.parseArgs(args);
        String[] unrecognized = args.unused();
        for (int xUnrec = 0; xUnrec < unrecognized.length; xUnrec++) {
            String opt = unrecognized[xUnrec];
            // Null and empty leftovers are skipped without any message.
            if (opt != null && opt.length() != 0)
                dj.err("unrecognized option"+opt);
        }
        return dj;
    }

} /* end class DropJavaMain */
