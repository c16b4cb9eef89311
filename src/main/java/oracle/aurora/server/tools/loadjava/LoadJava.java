/*
 * Loads a batch of input files, jar entries and generated classes into a database schema as schema
 * objects, in two passes. command turns options into state, queues the leftover arguments as file
 * names, then calls process. Each input is classified by name and built by the factory. Most
 * objects get process1 at once and are kept in schemaObjects; SQLJ profiles wait in serObjects.
 * process reads the queued files, adds generated classes, publishes wrappers, runs process2 on
 * every kept object, then processes the profiles, commits and reports failures. Options, logging,
 * JDBC access and cancellation all live in the shared LoadJavaState.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.aurora.util.IOCopy;
import oracle.aurora.util.msg.Msg;
import oracle.aurora.util.tools.OptionFile;
import oracle.aurora.util.tools.Options;

public class LoadJava implements LoadJavaConstants {

  /**
   * Shared holder for options, database, log and cancellation; every message and JDBC call goes
   * through it.
   */
  private LoadJavaState state;
  private SchemaObjectFactory factory;
  /**
   * Counted by usageErr and cleared by initialize; a nonzero count makes command print the usage
   * text instead of loading anything.
   */
  private int usageErrorCount;

  /**
   * A jar entry with exactly this name is read as an option file for the entries after it, not
   * loaded as an object.
   */
  static final String optionsEntryName = "META-INF/loadjava-options";

  /**
   * Objects that went through process1 and wait for process2 in process.
   */
  private Vector schemaObjects;
  /**
   * File names queued by addFiles and only opened in processDeferredFiles; null when nothing is
   * queued.
   */
  private Vector deferredFiles;
  /**
   * SQLJ profiles, which are built without process1 and get both passes only after all other
   * objects.
   */
  private Vector serObjects;

  private IOCopy ioCopy = new IOCopy();
  /**
   * Built lazily by getClassifier from the current options; addJar swaps it temporarily and
   * restores it.
   */
  private ClassifyFiles classifier;

  private Msg mkMsg = MkMsg.mkMsg;

  /*
   * Constructors
   */


  LoadJava(LoadJavaOptions opts,
	   DatabaseOptions database,
	   LoadJavaLog log) throws ToolsException {
    // initialize may throw here when -schema or -tableSchema names a user that does not exist.
    state = new LoadJavaState(opts, database, log);
    initialize();
  }

  public LoadJava() {
    state = new LoadJavaState();
    try {
      // With the default state there are no schema options, so the ToolsException from the user
      // checks is dropped.
      initialize();
    } catch (ToolsException ex) {
      // ignored: the default state has no schema options to check
    }
  }

  void checkUserExists(String schema)
    throws ToolsException
  {
    // A null schema means the option was not given, so nothing is checked.
    if (schema != null &&
	!state.getJdbc().userExists(schema)) {
      String e = mkMsg.m("schema {0} does not exist ", schema);
      err(e);
      throw new ToolsException(e);
    }
  }

  /**
   * Called again by parseArgs once options are parsed, so the factory and classifier reflect the
   * final options and earlier collected objects are discarded; deferredFiles is not cleared here.
   */
  void initialize() throws ToolsException {

    LoadJavaOptions ljOpts = getOpts();

    factory = new SchemaObjectFactory(state, ljOpts);

    schemaObjects = new Vector();
    serObjects = new Vector();

    classifier = null;
    usageErrorCount = 0;

    // The same -btl value is later passed to terminateBTL by reset.
    if (ljOpts.getString("-btl") != null) {
      state.getJdbc().startBTL(ljOpts.getString("-btl"));
    }

    // check the -schema argument: must be an existing user
    checkUserExists(ljOpts.getLoadSchema());

    // check the -tableSchema argument: must be an existing user
    checkUserExists(ljOpts.getTableSchema());

  }

  void reset() {
    if (state != null) {
      // Reset only acts when -btl was set, matching the startBTL call in initialize.
      if (getOpts().getString("-btl") != null) {
	state.getJdbc().terminateBTL(getOpts().getString("-btl"));
      }
    }
  }

  /*
   * Processing arguments
   */

  private void print(String what, String[] argv) {
    System.out.print(what + ":");
    for (int x = 0; x < argv.length; x++) {
      System.out.print(" " + argv[x]);
    }
    System.out.println();
  }

  /**
   * The state consumes the options it recognizes; args.unused returns the rest, which command
   * treats as file names, e.g. if -verbose is consumed, {"-verbose","A.class"} returns
   * {"A.class"}.
   */
  public String[] parseArgs(String[] argv) throws ToolsException {
    Options.Args args = new Options.Args(argv);

    getState().parseArgs(args);

    // reinitialize with the parsed options
    initialize();

    if (!getOpts().getBoolean("-compat817") &&
	getState().getLog().getOpts().getVerbose()) {
      StringBuffer m = new StringBuffer("arguments: ");
      for (int xArg = 0; xArg < args.length(); xArg++) {
	m.append("'").append(args.get(xArg)).append("' ");
      }
      msg(m.toString());
    }

    return args.unused();
  }

  public void command(String[] argv) throws ToolsException {
    try {

      String[] files = parseArgs(argv);

      // check each unused command-line argument for errors
      for (int xFile = 0; xFile < files.length; xFile++) {
	// The length test must come first, since charAt(0) on an empty string would throw.
	if (files[xFile].length() == 0) {
	  usageErr(mkMsg.m("an empty argument was supplied"));
	} else if (files[xFile].charAt(0) == '-') {
	  usageErr(mkMsg.m("unrecognized or badly formed option {0}",
				files[xFile]));
	}
      }

      // Precedence: -help wins, then no files (unless -nousage), then usage errors; only otherwise
      // is anything loaded.
      if (getOpts().getBoolean("-help")) {
	err("loadjava: " + LoadJavaOptions.helpMessage());
      }
      else if (files.length == 0 && !getOpts().getBoolean("-nousage")) {
	usageMessage();
      }
      else if (usageErrorCount > 0) {
	usageMessage();
      }
      else {
	try {
	  addFiles(files);
	  // addFiles only queues names, so the option file installed here is already in place when
	  // process opens the files.
	  getOpts().setOptionFile(getState().getOptionFile());
	  process();
	} catch (ToolsError ex) {
	  throw new ToolsException(ex.getMessage(), ex);
	} catch (SchemaObject.SchemaObjectError ex) {
	  throw new ToolsException(ex.getMessage(), ex);
	}
      }
    } finally {
      // Runs on every exit, including failures, so a -btl session started in initialize is always
      // ended.
      finalizer();
    }
  }

  LoadJavaState getState() { return state; }

  public LoadJavaOptions getOpts() {
    return (LoadJavaOptions) getState().getOpts();
  }

  ClassifyFiles getClassifier() {
    if (classifier == null) {
      classifier = new ClassifyFiles(getOpts());
    }
    return classifier;
  }

  public void set(String option) {
    set(option, Boolean.TRUE);
  }

  public void set(String option, Object value) {
    getState().set(option, value);
  }

  SchemaObjectFactory getFactory() { return factory; }

  /*
   * Processing input objects
   */

  /**
   * Creates a SchemaObject from the InputStream <code>istr</code>,
   * the <code>name</code>,
   * and the options in the current Options.
   * The SchemaObject is (mostly) processed and added to the
   * schemaObjects or serObjects vectors.
   */

  public void add(InputStream istr, String name) {
    add(istr, name, getOpts());
  }

  /**
   * same as <code>add(istr, name)</code>, but the options
   * in <code>opts</code> override all other options.
   *
   * @param istr
   * the contents of the object
   * @param name
   * the name of the object, used to determine its type.
   */

  public void add(InputStream istr, String name, LoadJavaOptions opts) {
    int type = getClassifier().typeFromName(name);
    add(type, istr, name, opts);
  }

  /**
   * Creates a SchemaObject from an InputStream and option
   * list.
   *
   * @param type must have as value one of CLASS, RESOURCE, SOURCE,
   * SQLJSER, DEPLOYFILE, and JARFILE as defined in
   * <code>LoadJavaConstants</code>.
   */
  public void add(int type,
	   InputStream istr,
	   String name,
	   LoadJavaOptions opts) {
    // Checked for every object, including each jar entry, so a cancel takes effect between inputs.
    checkCancelled();

    SchemaObject sObj;

    try {
      istr = ioCopy.toBuffered(istr);

      // The transformed name names the schema object; the raw name is still used for the profile
      // test, the jar and error messages.
      String sName = getClassifier().transformName(name);

      switch (type) {

      case CLASS:
	sObj = addClass(istr, sName, opts);
	break;
      case SOURCE:
	sObj = addSource(istr, sName, opts);
	break;
      case RESOURCE:
	// A resource whose name marks it as a SQLJ profile is deferred like SQLJSER.
	if (getClassifier().isSqljProfile(name)) {
	  sObj = addSqljSer(istr, sName, opts);
	} else {
	  sObj = addObject(RESOURCE, istr, sName, opts);
	}
	break;
      case SQLJSER:
	sObj = addSqljSer(istr, sName, opts);
	break;
      case DEPLOYFILE:
	sObj = addObject(DEPLOYFILE, istr, sName, opts);
	break;
      case JARFILE:
	// The raw name is passed on, because it only labels error messages for the jar.
	addJar(istr, name, opts);
	// no schema object for the jar itself; addJar reports exceptions
	sObj = null;
	break;
      default:
	ToolsException ex = new ToolsException("internal error");
	sObj = addError(ex, "call to add(int, InputStream, String, LoadJavaOptions)",
			"type is " + type + " which is unknown)");
	break;
      }
    } catch (SchemaObject.NameError namex) {
      if (namex.ex != null) {
	err(namex.ex, mkMsg.m("determining classes contained in {0}", name));
      } else {
	err(mkMsg.m("The bytes of {0} appear to be badly formated." +
		     "It was not possible to determine the name of the class",
		     name));
      }
      sObj = add(getFactory().mkError(name, "creation"));
    } catch (SchemaObject.SchemaObjectError ex) {
      err(ex, mkMsg.m("creating {0} from {1}",
		       SchemaObject.typeToString(type), name));
      sObj = add(getFactory().mkError(name, "creation"));
    }
  }

  public void add(InputStream istr,
	   String name,
	   String encoding) {
    // Copied so the encoding override applies to this one input, not to the shared options.
    LoadJavaOptions opts = new LoadJavaOptions(getOpts());
    opts.set("-encoding", encoding);

    add(istr, name, opts);
  }

  SchemaObject addObject(int type,
			 InputStream istr,
			 String name,
			 LoadJavaOptions opts) {
    return add(getFactory().mk(type, name, istr, opts));
  }

  void measureMemory(String when) {
    Runtime r = Runtime.getRuntime();
    // Two collections before sampling make the used-memory figure (total minus free) steadier; it
    // is only printed in verbose mode.
    r.gc(); r.gc(); // collect twice
    msg(when + ": memory contains "
	+ (r.totalMemory() - r.freeMemory()) + " bytes");
  }

  SchemaObject add(SchemaObject sObject) {
    // Under -noaction the object is neither processed nor kept, so process2 and the summary never
    // see it, but its bytes are still reset.
    if (!sObject.getOpts().getBoolean("-noaction")) {

      try {
	sObject.process1();
      } catch (ConnectionError cex) {
	throw cex;
      } catch (RuntimeException rex) {
	err(rex, mkMsg.m("processing {0}", sObject.toString()));
      }
      schemaObjects.addElement(sObject);
    }
    sObject.resetBytes();

    return sObject;
  }

  SchemaObject addSqljSer(InputStream istr, String name, LoadJavaOptions opts) {
    try {
      // The stream is read fully here because profiles are processed only in process, after the
      // source stream (a jar entry or closed file) is gone.
      byte[] bytes = ioCopy.toBytes(istr);
      InputStream byteIn = ioCopy.toInputStream(bytes, name);

      SchemaObject ser = getFactory().mk(RESOURCE, name, byteIn, opts);
      serObjects.addElement(ser);
      return ser;
    } catch (IOException ioex) {
      return addError(ioex, "reading", name);
    }
  }

  // called for each source file
  SchemaObject addSource(InputStream istr, String name, LoadJavaOptions opts) {
    SchemaObject sObj = getFactory().mk(SOURCE, name, istr, opts);
    // A name the classifier marks as a deploy name gets -invoke set before processing.
    if (getClassifier().isDeployName(sObj.getName())) {
      sObj.set("-invoke");
    }
    add(sObj);

    return sObj;
  }

  // called for each class file
  SchemaObject addClass(InputStream istr, String name, LoadJavaOptions opts) {
    SchemaObject sObj = getFactory().mk(CLASS, name, istr, opts);
    if (getClassifier().isDeployName(sObj.getName())) {
      sObj.set("-invoke");
    }
    return add(sObj);
  }

  void addFileName(String name) {
    if (deferredFiles == null) {
      deferredFiles = new Vector();
    }
    deferredFiles.addElement(name);
  }

  /**
   * Files are opened only here; the list is dropped afterwards so a second process call does not
   * load them again.
   */
  void processDeferredFiles() {
    if (deferredFiles != null) {
      Enumeration fileNames = deferredFiles.elements();
      while (fileNames.hasMoreElements()) {
	String name = (String) fileNames.nextElement();
	File file = getClassifier().mkFile(name);
	add(file);
      }
      deferredFiles = null;
    }
  }

  void addFiles(String[] names) {
    for (int xFile = 0; xFile < names.length; xFile++) {
      addFileName(names[xFile]);
    }
  }

  SchemaObject addError(Exception ex, String when, String what) {
    err(ex, when + ": " + what);
    // The error object is named after what, usually the path, so the summary reports that input as
    // failed.
    SchemaObject eObject = getFactory().mkError(what, "opening file");
    return add(eObject);
  }

  // reads a file from disk and adds it under its path name
  void add(File file) {
    try {
      // The stream is closed in finally even when add fails; an IOException becomes an error
      // object, while a SecurityException is only logged and adds no object.
      FileInputStream in = new FileInputStream(file);
      try {
	add(in, file.getPath());
      } finally {
	in.close();
      }
    } catch (IOException ex) {
      addError(ex, "opening file", file.getPath());
    } catch (SecurityException sex) {
      err(sex, mkMsg.m("opening file {0}", file.getPath()));
    }
  }

  // reads an option file from the stream and installs it in opts
  void setOptionFileInOpts(LoadJavaOptions opts, InputStream in)
    throws IOException
  {
    OptionFile newOptionFile =
      new OptionFile(getState().getOpts(), getState().getLog(), in);
    opts.setOptionFile(newOptionFile);
  }

  void addJar(InputStream istr,
	      String name,
	      LoadJavaOptions opts) {
    ZipInputStream jar = new ZipInputStream(istr);

    ClassifyFiles oldClassifier = classifier;
    // Without -recursivejars, entries are classified by a classifier built with -jarasresource
    // set; the finally block restores the previous one even on error.
    if (!getOpts().getBoolean("-recursivejars")) {
      LoadJavaOptions jarOpts = new LoadJavaOptions(getOpts());
      jarOpts.set("-jarasresource");
      classifier = new ClassifyFiles(jarOpts);
    }

    try {
      // Copied so an option file inside this jar affects only this jar's entries.
      opts = new LoadJavaOptions(opts);

      int count = 0;

      for (ZipEntry currentEntry = getNextEntry(jar);
	   currentEntry != null;
	   currentEntry = getNextEntry(jar)) {
	if (currentEntry.isDirectory()) {
	  jar.closeEntry();
	}
	else if (currentEntry.getName().equals(optionsEntryName)) {
	  setOptionFileInOpts(opts, jar);
	  // count holds the entries already loaded, e.g. 2 loaded entries before the option file gives
	  // a warning, since those 2 used the old options.
	  if (count > 0) {
	    warn("Processed " + optionsEntryName +
		 " in " + name + " after some entries had already been processed." +
		 " Some options may not be effective ");
	  }
	  jar.closeEntry();
	}
	else {
	  count++;
	  String entryName = currentEntry.getName();
	  add(jar, entryName, opts);
	  // Each entry is closed after add so getNextEntry starts at the next entry.
	  jar.closeEntry();
	}
      }
    } catch (IOException ioex) {
      err(ioex, mkMsg.m("reading {0}", name));
    } finally {
      classifier = oldClassifier;
    }
  }

  private ZipEntry getNextEntry(ZipInputStream jar) throws IOException, ZipException {
    ZipEntry entry;
    try {
      // An EOFException is taken as the end of the jar, so a truncated jar stops the loop quietly;
      // other IOExceptions reach addJar's catch.
      entry = jar.getNextEntry();
    } catch (EOFException eof) {
      entry = null;
    }
    return entry;
  }
  
  void createMissingClasses() {
    // Generated classes are loaded with generation and -jarasresource turned off, so loading them
    // starts no further generation and the generated jar is read as a jar.
    LoadJavaOptions myOpts = new LoadJavaOptions(getOpts());
    myOpts.set("-genmissing", Boolean.FALSE);
    myOpts.unset("-genmissingjar");
    myOpts.set("-jarasresource", Boolean.FALSE);

    // With -genmissingjar and at least one missing class, all classes go into one jar written to
    // disk and then loaded; otherwise -genmissing adds each class straight from memory.
    if (getOpts().getString("-genmissingjar") != null &&
	getState().getGenMissing().countMissing() > 0) {
      GenMissing gen = getState().getGenMissing();
      String jarName =
	getOpts().getString("-genmissingjar");

      try {
	msg(mkMsg.m("writing  : jar {0}", jarName));
	FileOutputStream out = new FileOutputStream(jarName);
	try {
	  ZipOutputStream jarFile = new ZipOutputStream(out);
	  gen.generateAll(jarFile);
	  // The zip stream is closed before the file so the jar is complete when it is opened again.
	  jarFile.close();
	} finally {
	  out.close();
	}
	FileInputStream jarIn = new FileInputStream(jarName);
	try {
	  add(JARFILE, jarIn,
	      jarName, myOpts);
	} finally {
	  jarIn.close();
	}
      } catch (IOException ioex) {
	err(ioex, mkMsg.m("generating {0}", jarName));
      }
    } else if (getOpts().getBoolean("-genmissing")) {
      GenMissing gen = getState().getGenMissing();
      Enumeration m = gen.missing();
      while (m.hasMoreElements()) {
	String className = (String) m.nextElement();
	ByteArrayOutputStream b = new ByteArrayOutputStream();

	gen.generate(className, b);

	// The ".class" suffix makes the classifier type the bytes as a class.
	add(ioCopy.toInputStream(b.toByteArray()),
	    className + ".class",
	    myOpts);
      }
    }
  }

  void createWrappers() {
    Publish publish =
      getState().getPublish();
    publish.publishPackages();
  }

  public void process() throws ToolsException {

    // Order matters: queued files first, then generated classes and wrappers, then the second pass
    // over everything collected.
    processDeferredFiles();
    createMissingClasses();
    createWrappers();

    Enumeration objs = schemaObjects.elements();
    while (objs.hasMoreElements()) {
      checkCancelled();

      SchemaObject obj = (SchemaObject) objs.nextElement();
      try {
	obj.process2();
	// A failed object has its MD5 deleted.
	if (obj.failure() != null) {
	  obj.deleteMD5();
	}
      } catch (SchemaObject.SchemaObjectError nex) {
	err(nex, mkMsg.m("processing {0}", obj.toString()));
      }
    }

    Enumeration sers = serObjects.elements();
    while (sers.hasMoreElements()) {
      SchemaObject ser = (SchemaObject) sers.nextElement();
      // Profiles get both passes here with no catch, so a SchemaObjectError ends the run and
      // reaches command.
      ser.process1();
      ser.process2();
    }

    // One commit covers every object loaded in this run.
    getState().getJdbc().executeDDL("COMMIT",
			   "committing changes");

    getState().setVerifier(true);

    // get a summary of failures.
    boolean ok = summary();

    if (!ok) {
      throw new ToolsException("Failures occurred during processing");
    }
  }

  public void cancel(String msg) {
    getState().setCancelled(msg);
  }

  void checkCancelled() {
    getState().checkCancelled();
  }

  public void finish() {
    finalizer();
  }

  public void processFinish() throws ToolsException {
    process();
  }

  boolean summary() {
    // The header flag passes from the first call to the second so the heading prints at most once;
    // true means no failures, e.g. one failed profile prints the heading and its line and returns
    // false.
    boolean ok = summary(schemaObjects.elements(), true);
    ok = summary(serObjects.elements(), ok);
    return ok;
  }

  boolean summary(Enumeration objs, boolean header) {
    while (objs.hasMoreElements()) {
      SchemaObject obj = (SchemaObject) objs.nextElement();
      String failure = obj.failure();

      // The heading goes out just before the first failure line, then header turns false.
      if (failure != null && header) {
	failErr(mkMsg.m("The following operations failed"));
	header = false;
      }

      if (failure != null) {
	failErr("    " + obj + ": "
			  + failure);
      }
    }
    return header;
  }

  void msg(String msg) { getState().msg(msg); }
  void err(Exception ex, String when) {
    getState().err(ex, when);
  }
  void err(String msg) { getState().err(msg); }
  void failErr(String msg) { getState().failErr(msg); }
  void warn(String msg) { getState().warn(msg); }

  void usageErr(String msg) {
    err(msg);
    // Each call adds one usage error; command checks the count after all arguments are scanned.
    usageErrorCount++;
  }

  void usageMessage() {
    err("loadjava: " + LoadJavaOptions.usageMessage());
  }

  public void setOutput(PrintWriter output) {
    getState().getLog().setWriter(output);
  }

  public void setLog(LoadJavaLog log) {
    getState().setLog(log);
  }


  /*
   * Convenience methods for setting options.
   */

  public void setConnection(Connection conn) {
    getState().setConnection(conn);
  }

  public void setDatabase(DatabaseOptions db) {
    if (db != null) {
      getState().setDatabase(db);
    }
  }

  public void setBound(boolean b) {
    set("-definers", new Boolean(b));
  }

  public void setCreateSynonym(boolean createSyn) {
    set("-synonym", new Boolean(createSyn));
  }

  public void setDefiners(boolean b) {
    set("-definers", new Boolean(b));
  }

  public void setEncoding(String encoding) {
    set("-encoding", encoding);
  }

  public void setForceLoading(boolean forceLoading) {
    set("-force", new Boolean(forceLoading));
  }

  public void setResolve(boolean resolve) {
    set("-resolve", new Boolean(resolve));
  }

  public void setResolver(String resolver) {
    set("-resolver", resolver);
  }

  public void setSchema(String schema) {
    set("-schema", schema);
  }

  public void setVerbose(boolean verbose) {
    set("-verbose", new Boolean(verbose));
  }

  /**
   * ToolsError messages begin "Aborting"; ToolsException messages mean the run finished but some
   * objects failed.
   */
  public static void main(String[] argv)  {
    try {
      LoadJava lj = new LoadJava();
      lj.command(argv);
    } catch (ToolsError ex) {
      System.out.println("Aborting because of " + ex);
    } catch (ToolsException ex) {
      System.out.println("Completed with errors: " + ex.getMessage());
    }
  }

  void finalizer() {
    reset();
  }
}
