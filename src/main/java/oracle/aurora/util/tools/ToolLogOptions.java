/*
 * Declares the logging flags (-verbose or its short form -v, -debug, -stdout, -time, -nowarn,
 * -compat817, and -fileout with a file name) and owns the writer those flags direct. The writer is
 * chosen lazily: getWriter calls setOut on first use, so -stdout or -fileout must be set before
 * anything is logged. Setting the pseudo-option -out sends its value to setOut instead of storing
 * it.
 */
package oracle.aurora.util.tools;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import oracle.aurora.util.IOCopy;
import oracle.aurora.util.IndentPrintWriter;

public  class ToolLogOptions extends Options {
    private IndentPrintWriter writer;
    private OutputStream myOpen;
    public ToolLogOptions() {this(null);}
    public ToolLogOptions(Options defaultOpt)  {
        super(oneList,twoList,substList,expandList,defaultOpt);
    }
    /**
     * The trailing null entries are harmless: lookups compare the argument to each entry with
     * equals, and the pair and triple scans stop before an incomplete group, so expandList is
     * never read.
     */
    private static final String[] oneList =
    {
        "-verbose", "-debug", "-stdout", "-time", "-nowarn", "-compat817", null
    };

    private static final String[] twoList =
    {
        "-fileout", null
    };
    private static final String[] substList =
    {
        "-v", "-verbose", null
    };
    private static final Object[] expandList =
    {
        null
    };
    public boolean getVerbose() { return getBoolean("-verbose"); }
    public boolean getTime() { return getBoolean("-time"); }
    public boolean getDebug() { return getBoolean("-debug"); }
    void setOut() { setOut(null); }
    /**
     * Flushes the old writer and closes any file this object opened, ignoring close errors. It
     * then picks a destination in this order: a given IndentPrintWriter as is, a PrintWriter
     * wrapped, an OutputStream, System.out under -stdout, the -fileout file, and System.err
     * otherwise.
     */
    public void setOut(Object out) {
        if (writer != null) {writer.flush();}
        if (myOpen != null) {
            try { myOpen.close(); }
            catch (IOException ignore) {}
            myOpen = null;
        }
        writer = null;
        OutputStream oStream = System.err;
        if (out instanceof IndentPrintWriter) {writer = (IndentPrintWriter) out;}
        else if (out instanceof PrintWriter) {writer = new IndentPrintWriter((PrintWriter) out);}
        else if (out instanceof OutputStream) { oStream = (OutputStream) out; }
        else if (getBoolean("-stdout")) { oStream = System.out; }
        else if (getString("-fileout") != null) {
            String f = getString("-fileout");
            try {
                oStream = new FileOutputStream(f);
                // Remembered so the next setOut closes it; streams passed in by callers are never
                // closed here.
                myOpen = oStream;
            }
            catch (FileNotFoundException ex) {throw new ToolError("could not open writer file "+f);}
            catch (SecurityException ex) {
                String msg = "SecurityException thrown while opening file "+f+": "+ex;
                throw new ToolError(msg);
            }
        }
        if (writer == null) {
            writer = new IndentPrintWriter(new IOCopy().toBuffered(oStream));
        }
    }

    IndentPrintWriter getWriter() {
        if (writer == null) { setOut(); }
        return writer;
    }

    void reset() { writer = null; }
    public void set(String opt, Object value) {
        if (opt.equals("-out")) { setOut(value); }
        else { super.set(opt, value); }
    }
    public boolean isProperty(String property) { return property.equals("-out") || super.isProperty(property); }

};
