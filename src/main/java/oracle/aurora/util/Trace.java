package oracle.aurora.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The class used for tracing execution in the server.
 *
 * This class is used to generate traces in a simple manner. The main methods 
 * are <b>trace</b> which print a counter, the trace level, optionally the
 * thread name, and the calling method + line number together
 * with an optional message.
 * <p>
 * There are several 
 * other public methods to control the process, however the 
 * <b>Tracer</b> class should be used for more generic purposes.
 * <p><b>Note:</b> be careful if tracing is done within Trace itself for
 * recursion. Also ensure that no user code is active that requires synchronization
 * since that kind of code could block indefinitely in code that would
 * otherwise not be requiring synchronization.
 *
 * @see Tracer
 */
public class Trace {

  protected int suppressionLevel; // The suppression level of tracing
  protected boolean fullStack; // Boolean flag for full stack trace output
  protected boolean giveThread; // Indicate if we should give thread
  protected int counter; // A counter of the number of times this Trace
                         // object has been traced.

    protected StringWriter straceSW; // String representation of stack trace
    protected PrintWriter stracePW; // PrintWriter to write to straceSW
    protected PrintStream outStream; // stream the trace output is written to

// Default constants.
  public static final int  DEF_LEVEL        = 1;     
  public static final boolean DEF_FULLSTACK = false; 
  public static final boolean DEF_GIVETHREAD = false;
  public static final int DEF_SUPP          = 1;
  protected static final int SKIP_LINES   = 2; // skip this many lines at top of stack trace


  /**
   * Default constructor.
   *
   * The suppression level is set to 1, fullStack is false and giveThread is
   * false by default.
   */
  public Trace()
  {
      this( DEF_SUPP, DEF_FULLSTACK, DEF_GIVETHREAD );
  }

  /**
   * Constructor which sets the suppression level.
   */
  public Trace( int suppress )
  {
      this( suppress, DEF_FULLSTACK, DEF_GIVETHREAD ); 
  }

  /**
   * Constructor which sets the suppression level and fullStack flag.
   */
  public Trace( int suppress, boolean fullStack )
  {
      this( suppress, fullStack, DEF_GIVETHREAD ); 
  }


  /**
   * Main constructor which sets the suppression level and fullStack flag.
   * 
   * <b>Note:</b> it is cheaper to not include a stack trace (leave fullStack off).
   */
  public Trace( int suppress, boolean fullStack, boolean giveThread)
  {
      suppressionLevel = suppress;
      this.fullStack = fullStack;
      this.giveThread = giveThread;
      counter = 0;
      straceSW = new StringWriter();
      stracePW = new PrintWriter( straceSW );
      outStream = System.out;
      // Nothing is printed with the default suppression of 1, since 1 < 1 is false.
      trace( "Trace instance created" );  // only printed if the suppression level exceeds the default level
    }

    /** 
     * @return true if tracing can be done for the default suppression level
     */
    public final boolean wouldTrace()
    {
	return wouldTrace( DEF_LEVEL );
    }

    /**
     * @return true if tracing can be done for the given suppression level.
     */
    public final boolean wouldTrace( int level )
    {
	// A call traces only when its level is strictly below the suppression level; with the default
	// of 1, level 1 is silent, so level 2 or higher is needed to enable it.
	return level < suppressionLevel;
    }

	public PrintStream getOutputStream() {
		return outStream;
    }

	public PrintStream setOutputStream(PrintStream ps) {
		PrintStream result = outStream;
		this.outStream = ps;
		return result;
    }

    /**
     * Simple trace with no message.
     *
     * Uses the default suppression level of 1.
     */
    public void trace() {
	if (wouldTrace(DEF_LEVEL)) doTrace(null, DEF_LEVEL);
    }

    /**
     * Simple trace with a message and the default suppression level of 1.
     */
    public void trace( String msg )
    {
	if (wouldTrace(DEF_LEVEL)) doTrace( msg, DEF_LEVEL );
    }

    /** 
     * Simple trace with a message and supplied suppression level.
     * The message will only get output if the suppression level is sufficient.
     */
    public void trace( String msg, int level )
    {
	if (wouldTrace(level)) doTrace( msg, level );
	}

    /** 
     * Trace with a message and the default suppression level.
     */
    public void doTrace( String msg)
    {
	doTrace( msg, DEF_LEVEL );
    }

    /**
     Tracing method which handles the actual traced output.

	* This method produces the "counter" for this trace instance,
	* the "level" of this trace call, optionally the thread name and
	* active thread count, any "msg" that was passed into the method and
	* the calling method/line (or the full stack if fullStack is set).
     The counter is useful for determining when during the execution of the VM
     a method or block of code was executed. (This is especially useful for
     a trace file where end-user code is executing for an unknown time period.)
     <br> The level is important for controlling the granularity of the messaging
     output.
     <br> The calling method/line information is a simple valuable
     "short-hand" for viewing the flow of execution.
     <br> The message can be any string that is valuable. (It should be
     short enough to allow for easy viewing.)
    */
    public synchronized void doTrace( String msg, int level )
    {
	// Checked again because doTrace(String) and direct callers skip the check that trace() does
	// first.
	if (!wouldTrace(level)) return;

	StringBuffer buf = new StringBuffer();
	// The counter rises only for messages actually printed, and the synchronized method keeps the
	// numbering unique across threads.
	buf.append( "\n"+ counter++ + ":tr[" + level + "]" );
	if (giveThread) buf.append("[" + Thread.currentThread().getName()+":"+Thread.activeCount()+"]");
	if (msg != null)
	    buf.append( " - "+ msg );

	Throwable t = new Throwable();
	t.fillInStackTrace();
	// The stack text is built in a shared writer, which the method's lock protects; it is cleared
	// right after reading so the next call starts empty.
	t.printStackTrace(stracePW);
	stracePW.flush();
	String strace = straceSW.toString();
	straceSW.getBuffer().setLength(0);
	String ls = System.getProperty("line.separator");

	// Find the place where we should start
	int start = 0;
	// Skips the first SKIP_LINES lines of the printed stack trace, which are the Throwable header
	// and the doTrace frame.
	for (int i = 0; i < SKIP_LINES; i++) {
	    start = strace.indexOf(ls, start) + ls.length();
	}
	// Advance past frames that belong to the Trace implementation
	while (true) {
	    int end=strace.indexOf(ls, start);
	    int tag=strace.indexOf("oracle.aurora.util.Trace",start);
	    if ((tag==-1) || (tag > end)) break;
	    start=end+ls.length();
	}

	// Without fullStack only the single caller line is printed; this assumes a line separator
	// follows it.
	buf.append("\n" +(fullStack? strace.substring(start) : strace.substring(start, strace.indexOf(ls,start)))+"\n");
	outStream.println(buf.toString());
	outStream.flush();
    }


    //
    // Property set & get methods
    //

    /**
     * @return the suppression level of this trace object
     */
    public int getSuppressionLevel() { return suppressionLevel; }

    /**
     * Allows the dynamic modification of the suppression level. 
     */
    public void setSuppressionLevel( int lev ) { suppressionLevel = lev; }

    /** 
     * @return the fullstack flag
     */
    public boolean getFullStack() { return fullStack; }

    /** 
     * Allows the dynamic modification of the fullStack flag.
     */
    public void setFullStack( boolean fs ) { fullStack = fs; }
    
    /** 
     * @return the giveThread flag
     */
    public boolean getGiveThread() { return giveThread; }

    /** 
     * Allows the dynamic modification of the giveThread flag.
     */
    public void setGiveThread( boolean gt ) { giveThread = gt; }
    
    /**
     * Both skip-line accessors have no effect; SKIP_LINES is a constant.
     */
    public int getSkipLines() { return 0;}
    
    public int setSkipLines(int nVal) { return nVal;}

}
