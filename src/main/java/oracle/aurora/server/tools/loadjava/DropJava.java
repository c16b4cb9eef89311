package oracle.aurora.server.tools.loadjava;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import oracle.aurora.util.IOCopy;
import oracle.aurora.util.msg.Msg;
import oracle.aurora.util.tools.OptionFile;
import oracle.aurora.util.tools.Options;

/** 
 * dropjava implementation.
 */
public class DropJava implements LoadJavaConstants {
    private Msg mkMsg = MkMsg.mkMsg;
    /** copy data from input stream to output stream */
    private IOCopy ioCopy = new IOCopy();
    /** determines types of files */
    private ClassifyFiles classifier;
    /** number of usage errors detected. */
    private int usageErrorCount = 0;
    /** dropjava-wide state */
    private LoadJavaState state;
    /** creates database schema objects. */
    private SchemaObjectFactory factory;
    //--------------------------------------------------- public methods

    /** 
     * default constructor.
     */
    public DropJava() {
        this(new DropJavaOptions());
    }

    /**
     * Create a DropJava instance with options. Other parameters of the
     * constructor are set to default values.
     * @param opts options
     */
    public DropJava(DropJavaOptions opts) {
        this(opts, null, null);
    }
    /**
     * Create DropJava instance.
     *
     * @param opts options.
     * @param database database information has priority over
     * options in the opts argument.
     * @param log Log that determines output location.
     */
    public DropJava(DropJavaOptions opts, DatabaseOptions database,
                    LoadJavaLog log) {
        // A failing schema check is swallowed here, so the instance is still built and the failure
        // shows only through the error already reported.
        try {
            // Runs before setDatabase and setLog, so any schema check in initialize uses the state
            // as it stood before these two values are applied.
            initialize(opts);
            getState().setDatabase(database);
            getState().setLog(log);
        }
        catch (ToolsException ignore) { }
    }
    /** initialize from options */
    void initialize(DropJavaOptions opts) throws ToolsException {
        // The count is cleared on every initialize, so usage errors from an earlier command do not
        // carry into the next one.
        usageErrorCount = 0;
        this.factory = new SchemaObjectFactory(getState(), new LoadJavaOptions(opts));
        this.classifier = new ClassifyFiles(opts);
        // Both schemas are checked up front; a null schema means the option was not given and is
        // skipped.
        checkUserExists(factory.getOpts().getLoadSchema());
        checkUserExists(factory.getOpts().getTableSchema());
    }
    /**
     * Check whether user or schema exists.
     */
    void checkUserExists(String schema) throws ToolsException {
        // A null schema is accepted without a lookup; only a named schema that is missing raises
        // ToolsException.
        if (schema != null && !state.getJdbc().userExists(schema)) {
            String e = mkMsg.m("schema {0} does not exist ", schema);
            err(e);
            throw new ToolsException(e);
        }
    }

    /** reset state. */
    void reset() {
    }
    
    /** access the LoadJavaState */
    LoadJavaState getState() {
        // Created lazily, so the log, options and connection setters work even before initialize
        // has run.
        if (state == null) {
            state = new LoadJavaState();
        }
        return state;
    }
    /** get the ClassifyFiles instance. */
    ClassifyFiles getClassifier() {
        // Built lazily from the current options when initialize has not yet set one.
        if (classifier == null) {
            classifier = new ClassifyFiles(getOpts());
        }
        return classifier;
    }
    /** report error */
    void err(Exception ex, String when) {
        getState().err(ex, when);
    }
    /** report error */
    void err(String msg) {
        getState().err(msg);
    }
    /** report message */
    void msg(String what) {
        getState().msg(what);
    }
    /** report warnings. */
    void warn(String what) {
        getState().warn(what);
    }
    //------------------------------------------------- public access to Options
    
    /** get Options */
    public DropJavaOptions getOpts() {
        return (DropJavaOptions)getState().getOpts();
    }
    /** set an option that is either true or false. */
    public void set(String option) {
        set(option, Boolean.TRUE);
    }
   /** set an option explicitly. */
    public void set(String option, Object value) {
        getOpts().set(option, value);
    }
    /** set the output stream to be used by this instance. */
    public void setOutput(PrintWriter output) {
        getState().getLog().setWriter(output);
    }
    /** set the Log object to be used with this instance. */
    public void setLog(LoadJavaLog log) {
        getState().setLog(log);
    }
    /** set the database connection to be used with this instance. */
    public void setConnection(Connection conn) {
        getState().setConnection(conn);
    }
    /** set database options */
    public void setDatabase(DatabaseOptions db) {
        if (db != null) {
            getState().setDatabase(db);
        }
    }
    /** access the SchemaObjectFactory for this instance. */
    SchemaObjectFactory getFactory() { return factory; }
    //------------------------------------------------- dropping names 
    /** drop a SchemaObject with the indicated name. */
    public void dropName(String name, DropJavaOptions opts) {
        if (opts == null) opts = getOpts();
        // A name that exists as a local file is read and classified by its path; any other name is
        // treated as a schema object name.
        File file = getClassifier().mkFile(name);
        boolean exists = false;
        // When the file check is refused by a SecurityException, exists stays false and the name
        // is dropped as a schema object name.
        try { exists = file.exists(); }
        catch (SecurityException sex) {}
        if (exists) {
            drop(file, opts);
        }
        else {
            dropAll(classifier.transformName(name), opts);
        }
    }
    /** drop on name for each of the elements of the indicated String[]. */
    void dropNames(String[] names, DropJavaOptions opts) {
        for (int xName = 0; xName < names.length; xName++) dropName(names[xName], opts);
    }
    /**
     * Drop based on matching external name with the internal name of
     * the schema object.
     */
    void drop(File file, DropJavaOptions opts) {
        try {
            FileInputStream in = new FileInputStream(file);
            try { drop(in, file.getPath(), opts); }
            finally { in.close(); }
        }
        catch (IOException ex) {
            // If the file cannot be opened, the error is reported and the path is still dropped by
            // name under every type.
            err(ex, mkMsg.m("opening file {0}", file.toString()));
            dropAll(classifier.transformName(file.getPath()), opts);
        }
    }
    /**
     * Drop based on matching external name with the internal name of
     * the schema object.  Presently, dropjava simply ignores data in
     * stream, depending only on classifier to determine type of data.
     */
    void drop(final InputStream in, String name, DropJavaOptions opts) {
        int type = classifier.typeFromName(name);
        drop(type, in, name, opts);
    }

    /**
     * Drop presumed to be from a jar file in stream.
     */
    void drop(int type, InputStream in, String name, DropJavaOptions opts)
    {
        // a jar is treated as a resource when -jarasresource is set
        if (type == 1002 && opts.getBoolean("-jarasresource")) {
            // With -jarasresource, the jar is dropped as a single resource instead of having its
            // entries read.
            type = 30;
        }
        in = ioCopy.toBuffered(in);
        SchemaObject object;
        // Any type not listed here is ignored and nothing is dropped.
        switch(type) {
        case 28:
        case 29:
        case 30:
            String sName = classifier.transformName(name);
            object = getFactory().mk(type, sName, in, new LoadJavaOptions(opts));
            drop(object);
            break;
        case 1002:
            dropJar(in, name, opts);
            break;
        case 1003:
            // Type 1003 is dropped as type 30 by calling this method again.
            drop(30, in, name, opts);
            break;
        }
    }
    /** drop one schema object and provide reporting. */
    boolean drop(SchemaObject object) {
        msg(mkMsg.m("dropping: {0}", object.toString()));
        // When -publish is set, the object is added to publishing before it is dropped.
        if (object.getOpts().getString("-publish") != null)
            object.addPublish();
        // The MD5 entry is removed and committed before the object is dropped, so the entry is
        // gone even when the later drop fails.
        object.deleteMD5();
        getState().getJdbc().executeDDL
            ("COMMIT", 
             "commiting MD5 table for "+object);
        if (object.getOpts().getBoolean("-synonym")) {
            msg(mkMsg.m("dropping: synonym for {0}",
                        object.toString()));
            object.dropSynonym();
        }
        boolean ok;
        // status 3: the schema object does not exist
        if (object.status() == 3) {
            ok = true;
            warn("not found: "+object);
        }
        else {
            ok = object.drop();
        }
        return ok;
    }
    /**
     * Drop a jar file.
     *
     * @param in InputsStream that is sourced to the jar file.
     */
    void dropJar(InputStream in, String name, 
                  DropJavaOptions opts)
    {
        ZipInputStream jar = new ZipInputStream(in);
        // consult options directly since the jar file is always
        // digested.
        ClassifyFiles oldClassifier = classifier;
        // Without -recursivejars, nested jars are classified as resources and are not opened.
        if (!getOpts().getBoolean("-recursivejars")) {
            LoadJavaOptions jarOpts = new LoadJavaOptions(getOpts());
            jarOpts.set("-jarasresource");
            classifier = new ClassifyFiles(jarOpts);
        }
        try {
            // A copy is used so that an options file inside the jar applies only to this jar's
            // entries.
            opts = new DropJavaOptions(opts);
            int count = 0;
            final String oen = "META-INF/loadjava-options";
            ZipEntry currentEntry = getNextEntry(jar);
            while (currentEntry != null) {
                if (currentEntry.isDirectory()) {
                    jar.closeEntry();
                    currentEntry = getNextEntry(jar);
                    continue;
                }
                // The options file sets options and is not itself dropped; it affects only entries
                // that come after it.
                if (currentEntry.getName().equals(oen)) {
                    OptionFile newOptionFile =
                        new OptionFile(getState().getOpts(), getState().getLog(), jar);
                    opts.setOptionFile(newOptionFile);
                    jar.closeEntry();
                    if (count > 0) warn("Processed "+oen+" in "+name+" after some entries had already been processed."+
                                        " Some options may not be effective ");
                    currentEntry = getNextEntry(jar);
                    continue;
                }
                count++;
                // With -jdkready the entry data is not passed on; only the entry name decides what
                // is dropped.
                if (getOpts().getBoolean("-jdkready"))
                    drop(null, currentEntry.getName(), opts);
                else
                    drop(jar, currentEntry.getName(), opts);
                jar.closeEntry();
                currentEntry = getNextEntry(jar);
            }
        }
        catch (IOException ioex) {
            err(ioex, mkMsg.m("reading {0}", name));
        }
        finally {
            classifier = oldClassifier;
        }
    }
    /**
     * A truncated archive that raises EOFException is treated as the end of the entries, not as an
     * error.
     */
    private ZipEntry getNextEntry(ZipInputStream jar) throws IOException,ZipException{
        ZipEntry entry = null;
        try {
            entry = jar.getNextEntry();
        } catch (EOFException eof) {
            entry = null;
        }
        return entry;
    } 
    /**
     * Try to drop one schema object. 
     *
     * @return whether the SchemaObject was found.
     */
    boolean tryDrop(int type, String name, DropJavaOptions opts) {
        // The object is built with no input stream, so only the name and type are used for the
        // lookup.
        SchemaObject object = getFactory().mk(type, name, null, new LoadJavaOptions(opts));
        boolean done = false;
        // A missing object is skipped without the "not found" warning that drop(SchemaObject)
        // would give.
        if (object.status() != 3)
            done = drop(object);
        return done;
    }
    /** drop schema object of unknown type. */
    boolean dropAll(String name, DropJavaOptions opts) {
        boolean found = false;
        // Type 29 is tried only when 28 was not found, but type 30 is always tried, so a name can
        // drop several objects.
        found = tryDrop(28, name, opts) || found;
        if (!found) found = tryDrop(29, name, opts) || found;
        found = tryDrop(30, name, opts) || found;
        // Dotted names are also tried in slash form; for example a.b.C is also tried as a/b/C.
        String slashName = name.replace('.', '/');
        if (!name.equals(slashName)) {
            // The slash-form lookups are combined with the earlier result.
            found = tryDrop(29, slashName, opts) || found;
            found = tryDrop(28, slashName, opts) || found;
        }
        // When nothing was found, an error object clears any stale MD5 entries and reports the
        // name as not found.
        if (!found) {
            if (!name.equals(slashName))
                getFactory().mkError(slashName, "looking up").deleteMD5();
            drop(getFactory().mkError(name, "looking up"));
        }
        return found;
    }
    //------------------------------------------------------ command line
    /**
     * Primary entry point for the system.  Parse the command line,
     * conduct drops, and report errors.
     */
    public void command(String[] argv) throws ToolsException {
        // input per command, reset per command
        try {
            Options.Args args = new Options.Args(argv);
            DropJavaOptions djOpts = new DropJavaOptions();
            djOpts.parseArgs(args);
            getState().parseArgs(args, djOpts);
            initialize(djOpts);
            String[] files = args.unused();
            // This loop only counts bad arguments; the files are dropped later, after every check
            // has passed.
            for (int xFile = 0; xFile < files.length; xFile++) {
                if (files[xFile].length() == 0) {
                    usageErr(mkMsg.m("an empty argument was supplied"));
                    continue;
                }
                if (files[xFile].charAt(0) == '-') {
                    usageErr(mkMsg.m("unrecognized or badly formed option {0}", files[xFile]));
                    continue;
                }
            }
            // -help wins over every other check and stops the run before any drop.
            if (getOpts().getBoolean("-help")) {
                err("dropjava: "+DropJavaOptions.helpMessage());
                return;
            }
            // An empty file list prints usage unless -nousage is set; with -nousage the run goes
            // on and drops nothing.
            if ((files.length == 0 && !getOpts().getBoolean("-nousage"))) {
                usageMessage();
                return;
            }
            if (usageErrorCount > 0) {
                usageMessage();
                return;
            }
            try {
                // The option file is attached only now, after the arguments have been parsed.
                getOpts().setOptionFile(getState().getOptionFile());
                dropNames(files, getOpts());
                // Packages collected for publishing are dropped after all the names.
                getState().getPublish().dropPackages();
            }
            catch(ToolsError ex) { throw new ToolsException(ex.getMessage(), ex); }
            catch(SchemaObject.SchemaObjectError ex) { throw new ToolsException(ex.getMessage(), ex); }
        }
        finally {
            reset();
        }
    }
    /** report an argument in error and prepare for usage message. */
    void usageErr(String msg) {
        err(msg);
        usageErrorCount++;
    }
    /** print usage message. */
    void usageMessage() {
        err("dropjava: "+DropJavaOptions.usageMessage());
    }
    //------------------------------------------------------ end command line
} /* end class DropJava */
