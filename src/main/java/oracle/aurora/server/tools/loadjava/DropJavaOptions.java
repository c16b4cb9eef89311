package oracle.aurora.server.tools.loadjava;

import oracle.aurora.util.msg.Msg;
import oracle.aurora.util.tools.Options;

/**
 * dropjava options and option parsing.
 */
public class DropJavaOptions extends Options {
    public static Msg mkMsg = MkMsg.mkMsg;
    /**
     * A loadjava options set parses the same arguments, so loadjava options are accepted and
     * ignored instead of being reported as unrecognized.
     */
    LoadJavaOptions lj = new LoadJavaOptions();

    //-------------------------------------------------- Option lists

    private static final String[] oneList = {
        "-help",                // print out the help message
        "-synonym",             // drop synonyms for classes and resources
        "-nousage",             // do not print the usage message
        "-noserverside",
        "-recursivejars",       // dig jar files within jar files
        "-jarasresource",       // jar files loaded as resource 
        "-debug",               // print a stack trace upon an error
        "-jdkready",
        "-nowarn",              // remove warning messages output
        "-compat817",
        null                    // marks end of list
    };
    /**
     * Options in this list take a value from the argument that follows them.
     */
    private static final String[] twoList = {
        "-localpathprefix", // prefix in JVM for source compilation
        "-encoding",        // encoding of input source
        "-schema",          // drops from <schema> rather than for <user>
        "-tableschema",
        "-optionfile",      // uses options from <file> rather than
                            // options from loadjava-options file 
                            //  (if existing) and jar file
        "-optiontable",      // uses options from an option table name
        "-publish",
        null                    // marks end of list
    };
    /**
     * Pairs of short and long names; each short form is replaced by the long one that follows it.
     */
    private static final String[] substList = {
        "-h", "-help",                // print out the help message
        "-s", "-synonym",             // drop or synonyms for classes and resources
        "-e", "-encoding",
        null                    // marks end of list
    };
    /**
     * Triples of option, target option and value; for example "-nosynonym" sets "-synonym" to
     * Boolean.FALSE, and "-noschema" sets "-schema" to null.
     */
    private static final Object[]expandList = {
        "-noschema", "-schema", null, 
        "-nosynonym", "-synonym", Boolean.FALSE,
         null
    };
    /** 
     * Entry point for parsing arguments.  Subclasses should invoke
     * the constructor with option lists.
     */
    public void parseArgs(Args args) {
        super.parseArgs(args);
        // Both parsers read the same arguments, so an argument is reported as unused only when
        // neither one recognizes it.
        lj.parseArgs(args);
    }
    /** usage message. */
    static String usageMessage() {
        return
            "Usage: dropjava [-encoding encoding] [-help] [-oci8] [-schema schema] [-synonym] [-thin] [-user user/password@database] [-verbose] classes..jars..resources..properties...";
    }
    /** help message. */
    static String helpMessage() {
        // Looked up under the key "dropjava.help", with this text as the default.
        return mkMsg.k("dropjava.help", 
"Drop classes, jars, resources or properties files for Oracle.\n"+
"Normally these are classes previously loaded with loadjava.\n"+
"Usage: dropjava [options] classes..jars..resources..properties...\n"+
"Options:\n"+
"  -encoding <encoding>     the encoding to be used to read .java files \n"+
"  -h, -help                print out this message.\n"+
"  -o, -oci8                use JDBC OCI8.  The database must be an entry\n"+    
"                           from TNSNAMES.ORA file or a Net8 Name-Value list.\n"+
"  -schema <schema>         drops from <schema> rather than schema of user\n"+
"  -s, -synonym             drop the public synonym. \n"+
"  -t, -thin                use JDBC THIN.  The database must be of the form\n"+
"                           <host>:<port>:<sid> or a Net8 Name-Value list.\n"+
"  -user user/password@database   account and database where to load the\n"+
"                           classes and resources.\n"+
"  -v, -verbose             print some information as it loads the files.\n"+
"  <any loadjava option>    will be ignored.\n"
);
    }
    
    //------------------------------------------------------ Constructors
    /** default constructor */
    public DropJavaOptions() { this(null); }
    /**
     * Constructor with another DropJavaOptions as a default.
     * @param defaultOpt Default options.
     */
    public DropJavaOptions(DropJavaOptions defaultOpt) { 
        // Options not set here fall back to defaultOpt, which may be null.
        super(oneList, twoList, substList, expandList, defaultOpt);
    }
    
} /* end class DropJavaOptions */
