/*
 * Measures how much memory the object graph reachable from chosen roots occupies and writes the
 * findings as HTML. A GraphWalker with an ObjectTraverser visits the reachable objects; its
 * factory hands each new object to MemStatLeafAnalysis and wraps it in a MemStatResult numbered in
 * discovery order, and analyzeRoot records parent links as referrers. Roots are added through
 * analyzeRoot or the static-field helpers, then finishAnalysis propagates sizes and locks the
 * analysis; getResults and writeHTMLReport refuse to run before that. Memory types come from
 * OracleRuntime only when the runtime extensions are Aurora ones, otherwise every object counts as
 * Call memory.
 */
package oracle.aurora.memstat;

import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;

import oracle.aurora.memoryManager.Callback;
import oracle.aurora.memoryManager.EndOfCallRegistry;
import oracle.aurora.memstat.html.ColumnLabel;
import oracle.aurora.memstat.html.HtmlWriter;
import oracle.aurora.memstat.html.RowLabel;
import oracle.aurora.memstat.html.TableFormatter;
import oracle.aurora.memstat.html.TableLabel;
import oracle.aurora.util.AuroraRuntimeExtensions;
import oracle.aurora.util.ClassDescription;
import oracle.aurora.util.Cursor;
import oracle.aurora.util.GraphWalker;
import oracle.aurora.util.JRIExtensions;
import oracle.aurora.util.NodeAssocFactory;
import oracle.aurora.util.NodeStat;
import oracle.aurora.util.NodeTraversal;
import oracle.aurora.util.RuntimeExtensions;
import oracle.aurora.util.Statistics;
import oracle.aurora.vm.OracleRuntime;

public class MemStat {
  protected GraphWalker gw;
  /**
   * Count of MemStatResult objects created so far; the factory hands out IDs 0, 1, 2 and so on, so
   * getResults can size its array by it and index by nodeID.
   */
  protected int nextID;
  /**
   * Analyzed classes mapped to their field cursors, kept so writeLeaves can revisit the fields;
   * null until the first analyzeClassStaticFields call.
   */
  protected TreeMap classes;
  protected MemStatLeafAnalysis leafStats;
  /**
   * Passed to every MemStatResult and picks StableFieldsCursor over FieldsCursor in fieldCursor.
   */
  protected boolean stable;
  /**
   * Set once by finishAnalysis; after that analyzeRoot throws and the result and report methods
   * are allowed.
   */
  protected boolean propagated;

  /**
   * Static, so each constructor call redetects it for all instances and for the static memcode,
   * memtype and memKey helpers.
   */
  protected static boolean aurora;
  protected static Callback eocThunk = null;

  /**
   * Filled only on Aurora; otherwise they keep their zero and false defaults, which is what
   * writeSummary then prints.
   */
  long sessionSize, newspaceSize, internTableSize;
  boolean newspaceEnabled;
  long javaPoolSize;

  /* Sort classes by name */
  protected final static Comparator classCompare = new Comparator() {
    // Orders by class name so the classes map iterates alphabetically; two distinct Class objects
    // with the same name compare as 0, so the map treats them as one key and only the first is
    // analyzed.
    public int compare(Object obj1, Object obj2) {
      return ((Class)obj1).getName().compareTo(((Class)obj2).getName());
    }
    public boolean equals(Object obj1, Object obj2) {
      return ((Class)obj1).getName().equals(((Class)obj2).getName());
    }
  };

  /* Classes which are not reported on */
  protected static Hashtable classStopList = new Hashtable();
  static {
    // The cached Class fields declared at the bottom are still null here, so each put loads its
    // class by name; the Hashtable keys on the Class objects themselves.
    classStopList.put(MemStat.runtimeExtensionsClass!=null ? MemStat.runtimeExtensionsClass : (runtimeExtensionsClass = loadClass("oracle.aurora.util.RuntimeExtensions")), "stop");
    classStopList.put(MemStat.classDescriptionClass!=null ? MemStat.classDescriptionClass : (classDescriptionClass = loadClass("oracle.aurora.util.ClassDescription")), "stop");
    classStopList.put(MemStat.graphWalkerClass!=null ? MemStat.graphWalkerClass : (graphWalkerClass = loadClass("oracle.aurora.util.GraphWalker")), "stop");
    classStopList.put(MemStat.jriExtensionsClass!=null ? MemStat.jriExtensionsClass : (jriExtensionsClass = loadClass("oracle.aurora.util.JRIExtensions")), "stop");
    classStopList.put(MemStat.memStatClass!=null ? MemStat.memStatClass : (memStatClass = loadClass("oracle.aurora.memstat.MemStat")), "stop");
    classStopList.put(MemStat.memStatLeafAnalysisClass!=null ? MemStat.memStatLeafAnalysisClass : (memStatLeafAnalysisClass = loadClass("oracle.aurora.memstat.MemStatLeafAnalysis")), "stop");
    classStopList.put(MemStat.classClass!=null ? MemStat.classClass : (classClass = loadClass("java.lang.Class")), "stop");
  }

  /* Below here are compile-time parameters. */

  // Default file path for dump output
  protected final static String defaultPath = "/tmp/memstat";

  // Default name of primary output file
  protected final static String defaultName = "msoutput";

  // Text between data elements in key row
  protected final static String delimiter = "</td><td align=right>";

  // Memory type names
  protected final static String[] memTypeNames =
    new String[] {"Call", "Session", "Permanent"};

  // Number of memory types
  protected final static int N_MEM_TYPES = 3;

  // Number formatter
  protected static NumberFormat format;
  static {
    // Exactly one fraction digit in the default locale, so 3 prints as 3.0 and 2.47 as 2.5.
    format = NumberFormat.getNumberInstance();
    format.setMinimumFractionDigits(1);
    format.setMaximumFractionDigits(1);
  }

  /* Objects of kind Statistics have numerous getter routines. */
  protected final static MemStatIntGetter nSamplesGetter =
    new MemStatIntGetter() {
      public int get(Object val) {return ((Statistics)val).nSamples();}
    };
  protected final static MemStatIntGetter totalGetter =
    new MemStatIntGetter() {
      // The total is narrowed to int by the cast, as are the minimum and maximum below.
      public int get(Object val) {return (int)((Statistics)val).total();}
    };
  protected final static MemStatIntGetter minimumGetter =
    new MemStatIntGetter() {
      public int get(Object val) {return (int)((Statistics)val).minimum();}
    };
  protected final static MemStatIntGetter maximumGetter =
    new MemStatIntGetter() {
      public int get(Object val) {return (int)((Statistics)val).maximum();}
    };
  protected final static MemStatDoubleGetter meanGetter =
    new MemStatDoubleGetter() {
      public double get(Object val) {return ((Statistics)val).mean();}
    };
  protected final static MemStatDoubleGetter stdDevGetter =
    new MemStatDoubleGetter() {
      public double get(Object val) {return ((Statistics)val).stdDev();}
    };

  /*------------------------------------------------------------
   * Constructor
   *------------------------------------------------------------
   */

  public MemStat(boolean isStable) {
    // Any exception while asking for the extensions leaves aurora false, and the OracleRuntime
    // sizes are then not read.
    try {
      aurora = RuntimeExtensions.getExtensions() instanceof AuroraRuntimeExtensions;
    }
    catch (Exception ex) {
      aurora = false;
    }

    if (aurora) {
      sessionSize     = OracleRuntime.getSessionSize();
      newspaceSize    = OracleRuntime.getNewspaceSize();
      newspaceEnabled = OracleRuntime.newspaceEnabled();
      internTableSize = OracleRuntime.getInternTableSize();
    }

    // The factory reads leafStats, stable and nextID through the enclosing instance, so it sees
    // the values these fields hold when it runs, not when it is created.
    ObjectTraverser trav = new ObjectTraverser(0);
    nextID = 0;
    NodeAssocFactory factory = new NodeAssocFactory() {
      public Object create(Object node) {
	leafStats.analyze(node);
	// Post-increment gives the first object ID 0, and nextID ends up equal to the number of
	// results created.
	MemStatResult msr = new MemStatResult(node, nextID++, stable);
	return msr;
      }
    };
    gw = new GraphWalker(true, trav, factory);
    classes = null;
    leafStats = new MemStatLeafAnalysis();
    stable = isStable;
    propagated = false;
  }

  /*------------------------------------------------------------
   * Public routines for configuring and performing analysis
   *------------------------------------------------------------
   */

  /** Include the static fields from all currently loaded
    * classes in the analysis.
    */
  public void analyzeAllClassStaticFields() {
    // Classes found in classStopList, such as the analyzer's own classes and java.lang.Class, are
    // skipped.
    Class[] classes = JRIExtensions.getLoadedClasses();
    System.out.println("Analyzing static fields of "+classes.length+
		       (classes.length==1 ? " class." : " classes."));
    for (int i = 0; i < classes.length; i++)
      if (classStopList.get(classes[i]) == null)
	analyzeClassStaticFields(classes[i]);
  }

  /** Include the fields defined in the indicated class in
    * the analysis.
    */
  public void analyzeClassStaticFields(Class cls) {
    // Created lazily, so a null map later tells writeHTMLReport that no class was analyzed and
    // writeLeaves is skipped.
    if (classes == null)
      classes = new TreeMap(classCompare);
    // A class already in the map, or one with the same name, is not walked again.
    if (classes.containsKey(cls))
      return;
    System.out.println("Analyzing class: "+cls.getName());
    Cursor c = fieldCursor(cls);
    // Stored before walking so the report can reset the cursor and go over the same fields a
    // second time.
    classes.put(cls, c);
    while (c.next()) {
      Object obj = c.get();
      // Null static fields are not roots; only non-null values are walked and get a MemStatResult.
      if (obj != null)
	analyzeRoot(obj);
    }
      
  }

  /** Include the indicated object in the analysis.
    *
    * @return The MemStatResult for the indicated object
    */
  public MemStatResult analyzeRoot(Object root) {
    // Propagation happens only once in finishAnalysis, so roots added afterwards are rejected.
    if (propagated)
      throw new RuntimeException("Analysis already completed");
    gw.walkRoot(root, false);
    while (gw.next()) {
      NodeStat ns = gw.getStatus();
      MemStatResult msr = (MemStatResult) ns.userData;
      // A non-empty traversal context means the node was reached through another object; traversal
      // 0 holds that referring node and its cursor, whose index is the field number or array slot
      // that pointed here. Nodes with an empty context get no referrer.
      if (gw.getContext().getSize() > 0) {
	NodeTraversal nt = gw.getTraversal(0);
	MemStatResult parent = (MemStatResult) gw.getStatus(nt.node).userData;
	msr.referrers.append(new MemStatReferrer(parent, nt.cursor.getIndex()));
      }
    }
    // The root's result is read from the NodeStat the walker keeps for it.
    return (MemStatResult) gw.getStatus(root).userData;
  }

  /** Start a table in HTML output.
    */
  public TableFormatter beginTable(HtmlWriter writer, String caption) {
    TableFormatter tab = new TableFormatter(writer);
    tab.beginTable(caption);
    // Total Size is given 3, matching the three cells that one memTypeString value fills in
    // writeLeaf.
    tab.addLabels(new TableLabel[] {new ColumnLabel("Field"),
				    new ColumnLabel("Reference"),
				    new ColumnLabel("Total Size", 3)});
    return tab;
  }

  /** The standard method for producing a cursor iterating over
    * all the static fields of a class, whose value is
    * a reference to an object.
    */
  public Cursor fieldCursor(Class cls) {
    // Only static fields of non-primitive type are kept, so every value read is an object
    // reference or null; the Class itself is passed as the object argument.
    Field[] fields = FieldsCursor.getClassFields(cls);
    Cursor c;
    if (stable)
      c = new StableFieldsCursor(cls, fields);
    else
      c = new FieldsCursor(cls, fields);
    return c;
  }

  /** End the analysis.  Propagates the sizes of generalized leaf
    * objects such as classes and arrays up to their referents.
    */
  public void finishAnalysis() {
    // Repeated calls do nothing, so sizes are propagated once.
    if (propagated)
      return;
    // Set before propagating so analyzeRoot refuses new roots from here on.
    propagated = true;
    Cursor c = gw.getAllNodes();
    while (c.next()) {
      ((MemStatResult) ((NodeStat) c.get()).userData)
	.propagate();
    }
  }

  /** The statistical analysis of each leaf type of object. */
  public MemStatLeafAnalysis getLeafStats() {
    return leafStats;
  }
  
  /** Return an array of MemStatResult objects, one object for
    * each object encountered during the analysis.  The order of
    * the array corresponds to the order in which the objects
    * were encountered.
    */
  public MemStatResult[] getResults() {
    if (!propagated)
      throw new RuntimeException("Analysis not finished");
    // IDs run from 0 to nextID-1, so each result lands at its nodeID; with three objects walked
    // the array has length 3 and slots 0, 1 and 2.
    MemStatResult[] result = new MemStatResult[nextID];
    Cursor c = gw.getAllNodes();
    while (c.next()) {
      MemStatResult msr = (MemStatResult) ((NodeStat) c.get()).userData;
      result[msr.nodeID] = msr;
    }
    return result;
  }

  /** True if the analysis uses stable field cursors.
   */
  public boolean isStable() {
    return stable;
  }

  /** Code identifying memory allocation class to which the indicated
    * object belongs.
    */
  protected final static int memcode(Object obj) {
    // Off Aurora every object reports code 0.
    if (aurora)
      return OracleRuntime.memcode(obj);
    else
      return 0;
  }

  /** Description of the indicated memory type.
    */
  protected final static String memKey(int type) {
    // Off Aurora every type reads as Call; on Aurora 0 is Call, 1 Session, and any other value
    // Permanent.
    if (!aurora)
      return "Call";
    else if (type == 0)
      return "Call";
    else if (type == 1)
      return "Session";
    else
      return "Permanent";
  }

  /** Code identifying memory type to which the indicated
    * object belongs.
    */
  protected final static int memtype(Object obj) {
    if (aurora)
      return OracleRuntime.memtype(obj);
    else
      return 0;
  }

  /** HTML table cells naming each memory type.
    */
  protected final static String memTypeKeyString() {
    // Names are joined with delimiter, which closes one cell and opens a right-aligned one, so the
    // caller supplies the outer opening and closing cell tags.
    StringBuffer sb = new StringBuffer();
    sb.append(memTypeNames[0]);
    for (int i = 1; i < N_MEM_TYPES; i++) {
      sb.append(delimiter);
      sb.append(memTypeNames[i]);
    }
    return sb.toString();
  }
  
  protected final static String memTypeString(double[] vals) {
    StringBuffer sb = new StringBuffer();
    // Values at indexes 0 to N_MEM_TYPES-1 are printed, so the array needs at least three entries;
    // {1, 2.5, 0} gives 1.0, 2.5 and 0.0 separated by delimiter.
    sb.append(format.format(vals[0]));
    for (int i = 1; i < N_MEM_TYPES; i++) {
      sb.append(delimiter);
      sb.append(format.format(vals[i]));
    }
    return sb.toString();
  }

  protected final static String memTypeString(int[] vals) {
    StringBuffer sb = new StringBuffer();
    // Same layout as the double version but with plain integers, so {4, 0, 12} gives 4, 0 and 12
    // between delimiters.
    sb.append(Integer.toString(vals[0]));
    for (int i = 1; i < N_MEM_TYPES; i++) {
      sb.append(delimiter);
      sb.append(Integer.toString(vals[i]));
    }
    return sb.toString();
  }

  protected final static double[] memTypeValue(MemStatDoubleGetter ig,
					       Object[] vals) {
    // Index i is memory type i, and each getter casts its argument, so vals must hold a Statistics
    // at each of the three indexes.
    double[] result = new double[N_MEM_TYPES];
    for (int i = 0; i < N_MEM_TYPES; i++)
      result[i] = ig.get(vals[i]);
    return result;
  }

  protected final static int[] memTypeValue(MemStatIntGetter ig,
					    Object[] vals) {
    // Same per-type mapping as the double version, with the int getters such as nSamplesGetter and
    // totalGetter.
    int[] result = new int[N_MEM_TYPES];
    for (int i = 0; i < N_MEM_TYPES; i++)
      result[i] = ig.get(vals[i]);
    return result;
  }

  /*------------------------------------------------------------
   * Public static routines for application-triggered memstats
   *------------------------------------------------------------
   */


  /** Do a complete heap analysis starting from the referenced class
    * and output the results in HTML files in the indicated directory.
    */
  public static MemStat writeDump(Class cls, String path, String name) throws IOException {
    // Only the analysis is timed; report writing starts after the elapsed time is printed.
    long time = System.currentTimeMillis();
    // True selects stable cursors, so fieldCursor builds StableFieldsCursor for the class.
    MemStat ms = new MemStat(true);

    ms.analyzeClassStaticFields(cls);
    ms.finishAnalysis();

    time = System.currentTimeMillis() - time;
    System.out.println("Analysis finished in "+time+" ms."); 
    System.out.println("Writing class analysis report...");
    ms.writeHTMLReport(path, name);
    return ms;
  }

  /** Do a complete heap analysis and place the results
    * in the indicated directory.
    */
  public static MemStat writeDump(String path, String name) throws IOException {
    MemStat ms = new MemStat(true);
    // Walks the static fields of every loaded class not in the stop list before propagating and
    // reporting.
    ms.analyzeAllClassStaticFields();
    ms.finishAnalysis();

    System.out.println("Writing class analysis report...");
    ms.writeHTMLReport(path, name);

    return ms;
  }

  /** Generate a dump at the next end of call, unless such a dump
    * has already been requested.
    */
  public static void writeDumpAtEOC(final String path, final String name) throws IOException {
    // Only one callback is registered at a time; while eocThunk is set, further requests return
    // without effect.
    if (eocThunk == null) {
      eocThunk = new Callback() {
	public void act(Object value) {
	  // Cleared before dumping so a request made during or after the dump registers a fresh
	  // callback, and a repeated invocation of this callback does nothing.
	  if (eocThunk == null)
	    return;
	  eocThunk = null;
	  System.out.println("EOC memstat dump starting");
	  try {
	    writeDump(path, name);
	  }
	  catch (IOException e) {
	    // The IOException is printed and then surfaced as an unchecked exception from the
	    // callback.
	    e.printStackTrace();
	    throw new RuntimeException("Internal error");
	  }
	  System.out.println("EOC memstat dump completed");
	}
      };
      EndOfCallRegistry.registerCallback(eocThunk);
    }
  }

  /** The entry point for HTML dump report generation.
    */
  public void writeHTMLReport(String path, String prefix) throws IOException {
    // Requires finishAnalysis first, since sizes must already be propagated.
    if (!propagated)
      throw new RuntimeException("Analysis not finished");
    HtmlWriter writer = new HtmlWriter(path, prefix);
    // The first file holds the timestamp, the run-time summary, leaf statistics and per-class
    // field tables; the second file holds the per-object results.
    writer.beginFile();
    writer.beginPage("MemStat Results");
    writer.heading2(new Timestamp(System.currentTimeMillis()).toString());
    writer.horizontalRule();
    writeSummary(writer);
    leafStats.writeHTMLReport(writer);
    writer.horizontalRule();
    // Field tables exist only when analyzeClassStaticFields ran at least once.
    if (classes != null)
      writeLeaves(writer);
    writer.endFile();

    writer.beginFile();
    writeResults(writer);
    writer.endPage();
    writer.endFile();
  }

  public void writeLeaf(HtmlWriter writer, FieldsCursor c) {
    TableFormatter tab = null;
    // Rewinds the cursor that writeLeaves advanced, so the table starts at the first field.
    c.reset();
    while (c.next()) {
      Object node = c.get();
      if (node != null) {
	// The table is begun at the first non-null field, so a class whose reference fields are all
	// null writes nothing.
	if (tab == null)
	  tab = beginTable(writer, "Objects Accessible From<br>"+
			   ((Class)c.getObject()).getName());
	tab.beginRow();
	tab.addCell(c.getField().getName(), "left");
	// The node is looked up in the walker to reach the MemStatResult attached to it during
	// analysis.
	NodeStat nstat = gw.getStatus(node);
	MemStatResult msr = (MemStatResult) nstat.userData;
	tab.addCell(msr.reference(tab.writer()), "left");
	tab.addCell(memTypeString(msr.totalSize));
	tab.endRow();
      }
    }
    if (tab != null)
      tab.endTable();
  }

  public void writeLeaves(HtmlWriter writer) {
    // Keys iterate in class-name order given by classCompare.
    Iterator iter = classes.keySet().iterator();
    while (iter.hasNext()) {
      FieldsCursor c = (FieldsCursor) classes.get(iter.next());
      c.reset();
      // next is used only to test for at least one field; writeLeaf resets again before reading.
      if (c.next()) {
	writeLeaf(writer, c);
      }
    }
  }

  public void writeResults(HtmlWriter writer) throws IOException {
    MemStatResult[] results = getResults();
    // Empty slots are skipped, but resetFile is still called after every slot.
    for (int i = 0; i < results.length; i++) {
      if (results[i] != null)
	results[i].writeHTMLReport(writer, gw);
      writer.resetFile();
    }
  }

  public void writeSummary(HtmlWriter writer) {
    TableFormatter tab = new TableFormatter(writer);
    tab.beginTable("Run-Time Values");
    // Rows are printed even off Aurora, where the values are zero and false.
    tab.beginRow(new RowLabel("Session Size"));
    tab.addCell(sessionSize);
    tab.newRow(new RowLabel("NewSpace Size"));
    tab.addCell(newspaceSize);
    tab.newRow(new RowLabel("NewSpace Enabled"));
    tab.addCell(newspaceEnabled);
    tab.newRow(new RowLabel("Intern Table Size"));
    tab.addCell(internTableSize);
    tab.endRow();
    tab.endTable();
  }

  /**
   * A missing class becomes NoClassDefFoundError, so a failure in the static initializer makes
   * class initialization fail.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


  /**
   * Class caches filled lazily by the static initializer through loadClass.
   */
  static Class runtimeExtensionsClass;
  static Class classDescriptionClass;
  static Class graphWalkerClass;
  static Class jriExtensionsClass;
  static Class memStatClass;
  static Class memStatLeafAnalysisClass;
  static Class classClass;
 }
