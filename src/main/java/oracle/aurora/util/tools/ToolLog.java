/*
 * Writes filtered log lines to the IndentPrintWriter held by a ToolLogOptions, which also supplies
 * the flags that steer it. The threshold maxLevel is derived once in the constructor: DEBUG with
 * -debug, else INFO with -verbose, else WARN. A line prints when its level is at or below the
 * threshold, so lower numbers are more severe. Messages pass through println(int, String) or go
 * straight to the unconditional println(String), which adds a timing prefix under -time.
 */
package oracle.aurora.util.tools;

import java.io.PrintWriter;
import java.sql.SQLException;

import oracle.aurora.util.IndentPrintWriter;

public class ToolLog {
    public static final int UNCOND = 0;
    public static final int FATAL = 1;
    public static final int ERR = 2;
    public static final int WARN = 3;
    public static final int INFO = 4;
    public static final int DEBUG = 5;
    private ToolLogOptions opts;
    private long startTime;
    private long lastTime;
    private int maxLevel = WARN;

    public ToolLog() { this(new ToolLogOptions()); }
    public ToolLog(ToolLogOptions opts) {
        this.opts = opts;
        // Later changes to -debug or -verbose in opts do not move maxLevel; only this constructor
        // sets it.
        if (opts.getDebug())   {maxLevel = DEBUG;}
        else if (opts.getVerbose()) {maxLevel = ToolLog.INFO;}
    }
    public ToolLogOptions getOpts() { return opts; }

    public IndentPrintWriter getWriter() {
        return opts.getWriter();
    }

    public void println(int level, String msg) {
        // With the default WARN (3), warn and err lines print, while msg at INFO (4) is dropped.
        if (level <= maxLevel) {println(msg);}
    }

    /**
     * Prints unconditionally. With "-time", the elapsed-time prefix is pushed onto the writer and
     * popped in finally, so it never leaks past this line: "[0.5 sec, 2.0 sec] msg".
     */
    void println(String msg) {
        String tMsg = null;
        if (getOpts().getBoolean("-time")) {
            // A zero startTime means the clock has not started, so the first timed line starts it
            // and shows zero elapsed time.
            if (startTime == 0) {startTime = System.currentTimeMillis();}
            long t = System.currentTimeMillis() - startTime;
            tMsg =
                    "[" +
                            ((t - lastTime)/1000.) +
                            " sec, " +
                            (t / 1000.) +
                            " sec] ";
            lastTime = t;
        }
        if (tMsg != null) {getWriter().prePush(tMsg);}
        try {
            getWriter().println(msg);
            getWriter().flush();
        }
        finally {
            if (tMsg != null) {getWriter().pop();}
        }
    }

    public void msg(String m)  { println(INFO,  m);   }
    public void warn(String m) { println(WARN,  m);   }
    public void warn(Exception ex, String when) { err(WARN, ex,  when);   }
    public void err(String m)  { println(ERR,   m);   }
    public void failErr(String m)  { println(FATAL,   m);   }
    public void err(Exception ex,String what) {
        err(ERR, ex, what);
        }

    void err(int level, Exception ex,String what) {
        if (ex instanceof SQLException) {
            // Only under -sqlaborts does a user interrupt or lost connection, as judged by Jdbc,
            // end the run with an AbortException instead of being logged.
            if (getOpts().getBoolean("-sqlaborts")) {
                SQLException sex = (SQLException) ex;
                if (Jdbc.isUserInterrupt(sex)) { throw new AbortException(sex, "interrupted by user"); }
                if (Jdbc.isLostConnection(sex)) { throw new AbortException(sex, "lost connection"); }
            }
        }
        // The activity text prints regardless of level; only the exception line below is filtered.
        println(what);
        println(level, "Exception "+ex.toString());
        // A trace needs both the -debug option and a DEBUG threshold; when a ToolException or
        // ToolError wraps a cause, the cause is traced instead of the wrapper.
        if (getOpts().getBoolean("-debug") && maxLevel >= DEBUG) {
            Throwable exForTrace = ex;
            if (ex instanceof ToolException && ((ToolException) ex).getChain() != null) {
                exForTrace = ((ToolException) ex).getChain();
            }
            else if (ex instanceof ToolError && ((ToolError) ex).getChain() != null) {
                exForTrace = ((ToolError) ex).getChain();
            }
            exForTrace.printStackTrace(getWriter());
        }
        getWriter().flush();
    }

    public void setWriter(PrintWriter output) { getOpts().setOut(output); }
}
