/*
 * Prints tool messages to one PrintWriter, dropping any whose level number is above the verbosity,
 * and tallies errors and warnings per level. Levels run from ALWAYS (0) to DEBUG (4), and lower
 * numbers are more severe, so with the default WARN only ALWAYS, ERROR and WARN lines print.
 * err(Exception, String) classifies SQLExceptions by the error codes in their chain before
 * printing, and may throw instead or set connectionFailure. Counts are kept whether or not the
 * message printed, so getErrorCount includes suppressed errors.
 */
package oracle.aurora.util.tools;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.SQLException;
import java.text.DecimalFormat;

public class ToolEnv {
    private PrintWriter writer;
    public static final int ALWAYS= 0;
    public static final int ERROR = 1;
    public static final int WARN = 2;
    public static final int INFO = 3;
    public static final int DEBUG = 4;
    public static final int MAX_LEVEL = 4;
    boolean connectionFailure = false;
    private int verbose = WARN;
    private int[] count = new int[MAX_LEVEL+1];

    public ToolEnv(PrintWriter writer, int verbose) {
        this.writer = writer;
        this.verbose = verbose;
    }
    public ToolEnv(PrintWriter writer) { this(writer, WARN); }
    /**
     * Unlike the OutputStream constructors, this wraps without auto-flush, so println output stays
     * buffered until the writer is flushed.
     */
    public ToolEnv(Writer writer, int verbose) { this(new PrintWriter(writer), verbose); }
    public ToolEnv(Writer writer) {
        this(writer,WARN);
    }
    public ToolEnv(OutputStream output, int verbose) { this(new PrintWriter(output, true), verbose); }
    public ToolEnv(OutputStream output) { this(output,WARN); }

    public void out(String m, int level) {
        if (level <= verbose) {writer.println(m);}
    }

    /**
     * Valid levels are 0 through MAX_LEVEL; the array has one slot per level, so any other value
     * throws ArrayIndexOutOfBoundsException.
     */
    public void countAs(int level) {
        count[level]++;
    }

    public void msg(String m)  { out(m, INFO);  }
    public void err(String m)  { out(m, ERROR); countAs(ERROR); }
    public void warn(String m) { out(m, WARN);  countAs(WARN); }

    public void err(Exception ex,String what) {
        int level = ERROR;
        if (ex instanceof SQLException) {
            SQLException sex = (SQLException) ex;
            // Code 1013 anywhere in the chain throws a ToolError before anything is printed or
            // counted; 29552 downgrades the report to a warning, so it counts toward
            // getWarningCount instead of getErrorCount.
            if (checkCode(sex, 1013)) { throw new ToolError("interrupted by user"); }
            if (checkCode(sex,3113) || checkCode(sex, 3114) || sex.getErrorCode() == 0) {
                connectionFailure = true;
            }
            else if (checkCode(sex, 29552)) { level = ToolEnv.WARN; }
        }
        String tag = level==WARN ? "Warning" : "Error";
        out(tag+" while "+what,level);
        if (ex instanceof SQLException && ((SQLException) ex).getErrorCode() != 0) {
            out("    "+ex.getMessage(),level);
        }
        else { out("    Exception "+ex.toString(),level); }
        countAs(level);
        if (verbose >= DEBUG) {
            Exception exForTrace = ex;
            if (ex instanceof ToolException && ((ToolException) ex).getChain() != null) {
                exForTrace = ((ToolException) ex).getChain();
            }
            exForTrace.printStackTrace(writer);
        }
    }
    public void err(Exception ex) { err(ex, "unknown activity"); }

    public boolean checkCode(SQLException ex, int code) {
        boolean result = false;
        boolean found = false;
        for (SQLException next = ex; next != null && !found; next = next.getNextException()) {
            found = next.getErrorCode() == code || checkCode(next.getMessage(), code);
        }
        return found;
    }

    public boolean checkCode(String msg, int code) {
        // Pads the code to five digits, so 1013 searches the message for "ORA-01013".
        String pat = "ORA-"+new DecimalFormat("00000").format(code);
        boolean found = msg != null && msg.indexOf(pat) >= 0;
        return found;
    }

    public int getErrorCount() {return count[ERROR];}
    public int getWarningCount() { return count[WARN]; }
}
