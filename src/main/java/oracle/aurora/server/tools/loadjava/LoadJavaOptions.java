package oracle.aurora.server.tools.loadjava;

import java.util.StringTokenizer;
import java.util.Vector;

import oracle.aurora.util.msg.Msg;
import oracle.aurora.util.tools.Options;

/**
 * loadjava options and option parsing, and the pieces of DDL that the options make. The database
 * options (DatabaseOptions) and the log options (ToolLogOptions) are parsed from the same
 * arguments by LoadJavaState.
 */
public class LoadJavaOptions extends Options {
    public static Msg mkMsg = MkMsg.mkMsg;

    //-------------------------------------------------- Option lists

    private static final String[] oneList = {
        "-andresolve",          // compile or resolve each object as it is created
        "-cleargrants",         // revoke the grants there are before granting
        "-compat817",           // messages and errors as the older release gave them
        "-debug",               // stack traces with the errors
        "-definers",            // methods run with the rights of the owner of the class
        "-force",               // load even when the MD5 table says unchanged
        "-genmissing",          // generate the classes that are referenced and missing
        "-help",                // print out the help message
        "-invoke",              // run each class after loading it
        "-jarasresource",       // load jar files whole, as resources
        "-noaction",            // take no action on the objects
        "-noserverside",        // use the client side objects in the server as well
        "-nousage",             // no usage message when no file is named
        "-noverify",            // resolve without the bytecode verifier
        "-nowarn",              // leave out the warnings
        "-recursivejars",       // open jar files within jar files
        "-resolve",             // resolve the objects after loading all of them
        "-resolveonly",         // resolve only; create nothing
        "-stoponerror",         // stop at the first object that fails to resolve
        "-synonym",             // create public synonyms for the classes
        "-unresolvedok",        // objects that do not resolve are no failure
        null                    // marks end of list
    };
    /**
     * Options in this list take a value from the argument that follows them.
     */
    private static final String[] twoList = {
        "-btl",                 // start the BTL with this prefix
        "-dirprefix",           // prefix removed from the file names
        "-encoding",            // encoding of the sources
        "-genmissingjar",       // jar to write the generated classes into
        "-grant",               // users to grant execute to, separated by commas
        "-localpathprefix",     // prefix of the local file names
        "-optionfile",          // file of options per class name pattern
        "-optiontable",         // table of options per class name pattern
        "-publish",             // PL/SQL package for the public static methods
        "-resolver",            // resolver spec of the classes
        "-schema",              // load into this schema rather than the user's
        "-tableschema",         // schema of loadjava's own tables
        null                    // marks end of list
    };
    /**
     * Pairs of short and long names; each short form is replaced by the long one that follows it.
     */
    private static final String[] substList = {
        "-h", "-help",
        "-f", "-force",
        "-r", "-resolve",
        "-s", "-synonym",
        "-e", "-encoding",
        "-g", "-grant",
        null                    // marks end of list
    };
    /**
     * Triples of option, target option and value.
     */
    private static final Object[] expandList = {
        "-noschema", "-schema", null,
        "-nosynonym", "-synonym", Boolean.FALSE,
        null
    };

    //------------------------------------------------------ Constructors

    public LoadJavaOptions() { this(null); }

    /**
     * Options not set here are looked up in defaultOpt, which may be null.
     */
    public LoadJavaOptions(Options defaultOpt) {
        super(oneList, twoList, substList, expandList, defaultOpt);
    }

    //------------------------------------------------------ Accessors

    String getLoadSchema() { return getString("-schema"); }
    String getTableSchema() { return getString("-tableschema"); }
    boolean getForce() { return getBoolean("-force"); }
    /** -genmissingjar generates the missing classes as -genmissing does, and keeps them in its jar. */
    boolean getGenMissing() { return getBoolean("-genmissing") || getString("-genmissingjar") != null; }
    String getGrantees() { return getString("-grant"); }
    String getResolver() { return getString("-resolver"); }
    boolean getDefiners() { return getBoolean("-definers"); }
    boolean getCreateSynonym() { return getBoolean("-synonym"); }
    String getEncoding() { return getString("-encoding"); }
    boolean getAndResolve() { return getBoolean("-andresolve"); }

    /** The users named in grantees, as -grant names them, one a string. */
    String[] getGrantNamesAsStrings(String grantees, LoadJavaLog log) {
        Vector names = new Vector();
        if (grantees != null) {
            StringTokenizer t = new StringTokenizer(grantees, ", ");
            while (t.hasMoreTokens()) names.addElement(t.nextToken());
        }
        if (grantees != null && names.size() == 0)
            log.err(mkMsg.m("no user named in -grant {0}", grantees));
        String[] result = new String[names.size()];
        names.copyInto(result);
        return result;
    }

    //------------------------------------------------------ DDL clauses

    String andresolveClause() {
        return getAndResolve() ? "and resolve" : "";
    }

    String schemaClause() {
        String schema = getLoadSchema();
        return (schema == null) ? "" : "schema " + JdbcOperations.doubleQuote(schema) + " ";
    }

    String definerClause() {
        return getDefiners() ? " authid definer " : "";
    }

    String resolverClause() {
        String resolver = getResolver();
        return (resolver == null) ? "" : " resolver " + resolver + " ";
    }

    /** name, quoted, after the -schema prefix. */
    String loadSchemaAsPrefix(String name) {
        return schemaAsPrefix(getLoadSchema()) + JdbcOperations.doubleQuote(name);
    }

    String schemaAsPrefix(String schema) {
        return JdbcOperations.schemaAsPrefix(schema);
    }

    /** loadjava's tables are in -tableschema when it is given, else in the schema loaded. */
    String lobTable(String schema) {
        return JdbcOperations.lobTable(getTableSchema() != null ? getTableSchema() : schema);
    }

    String md5Table(String schema) {
        return JdbcOperations.md5Table(getTableSchema() != null ? getTableSchema() : schema);
    }

    //------------------------------------------------------ Messages

    static String usageMessage() {
        return
            "Usage: loadjava [-user user/password@database] [-thin] [-oci8] [-help] [-verbose] [-force] [-resolve] [-synonym] [-grant users] [-schema schema] [-resolver spec] [-encoding encoding] [-publish package] [-optionfile file] [options] classes..jars..sources..resources...";
    }

    static String helpMessage() {
        // Looked up under the key "loadjava.help", with this text as the default.
        return mkMsg.k("loadjava.help",
"Load classes, sources, jars and resources into a database schema.\n"+
"Usage: loadjava [options] classes..jars..sources..resources...\n"+
"Database options:\n"+
"  -user user/password@database   the account and database to load into\n"+
"  -t, -thin                use JDBC THIN: the database is <host>:<port>:<sid>\n"+
"  -o, -oci8                use JDBC OCI8: the database is a TNSNAMES.ORA entry\n"+
"Log options:\n"+
"  -v, -verbose             tell what is done with each object\n"+
"  -debug                   stack traces with the errors\n"+
"  -time                    time of each message\n"+
"  -stdout                  messages to the standard output\n"+
"  -fileout <file>          messages to <file>\n"+
"  -nowarn                  no warnings\n"+
"Options:\n"+
"  -andresolve              resolve each class as it is created\n"+
"  -cleargrants             revoke the grants there are before granting\n"+
"  -definers                methods run with the rights of the owner of the class\n"+
"  -dirprefix <prefix>      prefix left out of the names of the files\n"+
"  -e, -encoding <enc>      encoding of the .java and .sqlj files\n"+
"  -f, -force               load even the files that have not changed\n"+
"  -genmissing              generate and load the classes that are referenced and missing\n"+
"  -genmissingjar <jar>     -genmissing, and keep the generated classes in <jar>\n"+
"  -g, -grant <users>       grant execute to the users, separated by commas\n"+
"  -h, -help                print out this message\n"+
"  -jarasresource           load jars whole, as resources\n"+
"  -noaction                take no action on the objects\n"+
"  -nousage                 no usage message when no file is named\n"+
"  -noverify                resolve without the bytecode verifier\n"+
"  -optionfile <file>       options by class name: lines \"pattern options...\"\n"+
"  -optiontable <table>     options by class name: rows (pattern, option, value)\n"+
"  -publish <package>       a PL/SQL package with the public static methods\n"+
"  -recursivejars           load the jars within jars\n"+
"  -r, -resolve             resolve the classes after all are loaded\n"+
"  -resolveonly             only resolve the classes\n"+
"  -resolver <spec>         resolver spec, such as \"((* SCOTT) (* PUBLIC))\"\n"+
"  -schema <schema>         load into <schema> rather than that of the user\n"+
"  -stoponerror             stop when an object does not resolve\n"+
"  -s, -synonym             create public synonyms for the classes\n"+
"  -tableschema <schema>    schema of the tables that loadjava keeps\n"+
"  -unresolvedok            objects that do not resolve are no failure\n"
);
    }
}
