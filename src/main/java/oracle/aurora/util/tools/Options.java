package oracle.aurora.util.tools;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class serves both as a container for a set of options, and utilities
 * for extending that set.
 * <p>
 * When an option is gotten, it is first searched for
 * in this object, and then in its default options.
 * <p>
 * Each class of options treated by these mechanisms can be thought
 *  of as a map.  Keys to the map are strings, and values can have
 * any type. For expansion options, the key is the name of the option being
 * set. For parse options, the "key" is the flag.
 *
 * <h3>Parsing command line arguments</h3>
 * At construction, you specify a list of parseable options, along
 * with some instructions regarding exactly how these options are
 * to be parsed.
 * <ul>
 *    <li><b>oneList</b>: <code>-option</code>.
 *    This option is entered with no further
 *        information. These options are entered by <code>
 *         set(flag)</code> and are automatically parsed by
 *          <code>parseArgs()</code> and parseOne().
 *    <li><b>twoList</b>: <code>-option value</code>. These options are
 *       number sequence defaults (<code>-buffer 512</code>) or file names
 *       (<code>-sql file.sql</code>).
 *       Again, these are entered by calling <code>set(flag,value)</code>
 *       and are automatically parsed by parseArgs and parseOne.
 *    <li><b>expand list</b> &mdash; triples of flag, option name and value.
 *         When the flag is given, the named option is set to the value.  For example, the
 *        following expandList sets <code>-removedoption</code> to false
 *        when <code>-removeoption</code> is given.
 * <blockquote><pre>
 *       Object[] expandList = {
 *         "-removeoption", "-removedoption", Boolean.FALSE
 *       };
 * </pre></blockquote>
 *    <li>Options may be set using <code>set(opt)</code>
 *       or <code>set(opt, value)</code>.
 *    <li><b>substList</b>: This list of alternate spellings
 *      for what turn into options. Generally, this is used to make the
 *      short form and the long form of an option the same. For example,
 *      if <code>-src</code> is the short form for <code>-source</code>,
 *      then <code>substList</code> should contain the string "<code>
 *      -src</code>", "<code>-source</code>".
 * </ul>
 *
 * <h3>Options file</h3>
 * An <code>OptionFile</code> may be installed with <code>setOptionFile</code>.
 * <code>getOptionsFor(className)</code> then lets it specialize the
 * options for that class.
 *
 * <h3>Cloning overview</h3>
 *  You can clone this class using
 *  <code>clone</code>. This basically makes an exact copy
 * of this object. <code>clone(defaultOpts)</code> makes a copy
 * that defers to the given default options instead.
 */

public class Options implements Cloneable {
    /**
     * Null until the first set or clear; a null table means no local entries, so every lookup
     * falls through to defaultOpts.
     */
    private Hashtable hashtable;                     /* Map from names/options to values */
    private Options defaultOpts;                            /* Used as a lookup option if non-null. */
    private String[] oneList;                         /* A list of one-token options */
    private String[] twoList;                         /* A list of two-token options */
    private String[] substList;
    private Object[] expandList;
    private OptionFile optionFile;
        /* This may be passed around from Option to Option. */
    private Object unsetValue = new Object() {                      /* This is the value that indicates that a value is unset.*/
            public String toString() { return "***UNSET***"; }
    };

    public Options(String[] oneList, String[] twoList, String[] substList, Object[] expandList, Options defaultOpts) {
        this.defaultOpts = defaultOpts;
        this.hashtable = null;
        // Null lists become empty arrays so the scanning loops never need a null check.
        this.oneList = (oneList == null) ? new String[0] : oneList;
        this.twoList = (twoList == null) ? new String[0] : twoList;
        this.substList = (substList == null) ? new String[0] : substList;
        this.expandList = (expandList == null) ? new Object[0] : expandList;
    }

    public Options(String[] oneList, String[] twoList, String[] abbrevList, Object[] expandList) {
        this(oneList, twoList, abbrevList, expandList, null);
    }

    public Options(Options defaultOpts) {
        this(new String[0],new String[0],new String[0],new Object[0],defaultOpts);
    }

    public Options() {
        this((Options) null);
    }

    public Object clone() {
        try {
            Options copy = (Options) super.clone();
            // The table is copied so sets on the copy do not show in this object; the option
            // lists, defaultOpts and optionFile stay shared.
            if (this.hashtable != null) { copy.hashtable = (Hashtable) this.hashtable.clone(); }
            return copy;
        }
        catch (CloneNotSupportedException ex) { throw new ToolError(ex.toString()); }
    }

    public Options clone(Options defaultOpts) {
        Options copy = (Options) this.clone();
        copy.defaultOpts = defaultOpts;
        return copy;
    }

    public void setOptionFile(OptionFile optionFile) { this.optionFile = optionFile; }

    /**
     * Specializes the default chain first, from the far end inward, and clones only if some
     * default actually changed, so an unchanged chain gives back this same object unless the
     * option file replaces it.
     */
    public Options getOptionsFor(String className) {
        Options newDefault = defaultOpts;
        if (newDefault != null) {newDefault = newDefault.getOptionsFor(className);}
        Options copy = this;
        if (newDefault != this.defaultOpts) { copy = copy.clone(newDefault); }
        Options specialized = copy;
        if (optionFile != null) { specialized = optionFile.getOptionsFor(className, copy); }
        return specialized;
    }

    /**
     * A key present locally wins even when it maps to the unset sentinel, so a local unset masks
     * the defaults rather than falling through to them.
     */
    public Object get(String key) {
        Object result = (key == null) ? null :
                ((this.hashtable != null && this.hashtable.containsKey(key)) ?
                        this.hashtable.get(key) : (defaultOpts != null ? defaultOpts.get(key) : null));
        if (result == unsetValue) {
            result = null;
        }
        return result;
    }

    public String getString(String option) {
        Object obj = get(option);
        return (obj == null) ? null : obj.toString();
    }

    /**
     * This is a utility for one-token properties. It returns
     * true if the one-token property is set and false otherwise.
     */
    public boolean getBoolean(String option) {
        Object obj = get(option);
        // Any non-Boolean value, for example a file name string, counts as true.
        return (obj == null) ? false :
                ((obj instanceof Boolean ? ((Boolean) obj).booleanValue() : true));
    }

    public Object getObject(String option, Class cl) {
        Object obj = get(option);
        // A null class accepts any value; a value of the wrong type reads as absent.
        return ((cl == null || cl.isInstance(obj)) ? obj : null);
    }

    private boolean inOptionList(String s, String[] optionList) {
        if (s == null) {return false;}
        boolean found = false;
        for (int xOpt = 0; xOpt < optionList.length && !found; xOpt++) {
            if (s.equals(optionList[xOpt])) {found = true;}
        }
        return found;
    }

    /**
     * Pairs are scanned to the end, so with duplicate keys the last pair wins. Replacement happens
     * once and is not chained; a trailing odd entry, such as the null terminator in
     * ToolLogOptions, is never read.
     */
    private String checkSubst(String option) {
        String replacement = option;
        // The bound xAbbrv+1 < length skips a trailing incomplete pair.
        for (int xAbbrv = 0; xAbbrv+1 < substList.length; xAbbrv += 2) {
            if (substList[xAbbrv].equals(option)) {replacement = substList[xAbbrv+1];}
        }
        return replacement;
    }

    private int checkExpand(String option) {
        int found = -1;
        // Triples are matched on their first element only and the first match wins; an incomplete
        // final triple is skipped.
        for (int xOpt = 0; xOpt+2 < expandList.length && found == -1; xOpt += 3) {
            if (expandList[xOpt].equals(option)) {found = xOpt;}
        }
        return found;
    }

    /**
     * Hook for subclasses: returning a nonzero token count takes precedence over the list-based
     * parsing in parseOne.
     */
    protected int parseArg(String[] argv, int xArgv) {
        // provide additional opportunities to parse, extend, and override
        // this function
        return 0;
    }

    void clear() {
        this.hashtable = new Hashtable();
    }
    /**
     * An expand flag writes its configured option and value instead of storing the flag itself;
     * any other flag is stored as Boolean.TRUE.
     */
    public void set(String option) {
        option = checkSubst(option);
        int xExpand = checkExpand(option);
        if (xExpand >= 0) {set((String) expandList[xExpand+1], expandList[xExpand+2]);}
        else {set(option, Boolean.TRUE);}
    }

    public void set(String option, Object value) {
        // The table is created even when the call ends up storing nothing.
        if (this.hashtable == null) {this.hashtable = new Hashtable();}
        option = checkSubst(option);
        // A null value becomes an unset, so defaults are masked rather than exposed.
        if (option != null && value != null) {hashtable.put(option, value);}
        else if (option != null) {unset(option);}
    }

    public void unset(String option) { set(option, unsetValue); }

    public String[] parseArgs(String[] argv) {
        Args args = new Args(argv);
        parseArgs(args);
        return args.unused();
    }

    /**
     * Parses out one parameter and returns the number of tokens used.
     */
    public int parseOne(String[] args) {
        return parseOne(args, 0);
    }

    /**
     * Parses out one argument and returns the number of tokens used.
     * Handles the vast majority of options, without the need to
     * override the parse class method.
     */
    public int parseOne(String[] argv, int xArg) {
        // Lists are matched on the substituted spelling, but set() receives the raw token and
        // substitutes again, so both spellings end up under the same key.
        int incr = 0;
        String option = checkSubst(argv[xArg]);
        incr = parseArg(argv, xArg);
        if (incr == 0 && inOptionList(option, oneList)) {
            // Always single arguments
            set(argv[xArg]);
            incr = 1;
        }
        // A two-token flag given as the last argument consumes nothing and is counted as
        // unrecognized.
        if (incr == 0 && inOptionList(option,twoList)) {
            // Always two arguments
            if (xArg+1 < argv.length) {
                set(argv[xArg], argv[xArg+1]);
                incr = 2;
            }
        }
        if (incr == 0) {
            int xExpand = checkExpand(option);
            if (xExpand >= 0) {
                set((String) expandList[xExpand+1], expandList[xExpand+2]);
                incr = 1;
            }
        }
        return incr;
    }

    /**
     * Parse everything.
     */
    public void parseArgs(Args args) {
        Vector vUnrecognized = new Vector();
        String[] argv = args.argv();
        for (int xArg = 0; xArg < argv.length; ) {
            int incr = parseOne(argv, xArg);
            // When incr is 0 the range is empty and nothing is marked.
            args.markUsed(xArg, xArg+incr);
            if (incr == 0) {
                vUnrecognized.addElement(argv[xArg]);
                incr = 1;
            }
            xArg += incr;
        }
    }

    public String toString() {
        String result = (hashtable == null) ? "{ }" : hashtable.toString();
        result += (defaultOpts == null) ? "" : "->"+defaultOpts.toString();
        return result;
    }

    /**
     * Returns true if <code>option</code> is a parsing option.
     */
    public boolean isParseArg(String option) {
        // Unlike isProperty, this applies substitution, so "-v" is recognised as well.
        option = checkSubst(option);
        return inOptionList(option, oneList) ||
                inOptionList(option, twoList) ||
                this.checkExpand(option)>=0;
    }

    /**
     * Returns true if <code>option</code> is for a property
     */
    public boolean isProperty(String option) {
        // Matches flags, or targets of expand entries; the option name is not substituted here.
        boolean is = inOptionList(option,oneList) || inOptionList(option,twoList);
        int xOpt = 0;
        while (xOpt+2 < expandList.length && !is) {
            Object actValue = expandList[xOpt+1];
            is = actValue.equals(option);
            xOpt += 3;
        }
        return is;
    }

    /**
     * For diagnostics, for printing out the value of the options
     * array.
     */
    public static void printArgs(String what, String[] argv) {
        System.out.print(what+": ");
        for (int x = 0; x < argv.length; x++) {
            System.out.print(argv[x]+" ");
        }
        System.out.println();
    }

    /**
     * Returns an enumeration of the names of the set properties
     */
    Enumeration allSetProperties() {
        if (hashtable == null) {hashtable = new Hashtable();}
        return hashtable.keys();
    }

    /**
     * Holds a private copy of the argument array alongside per-token used flags.
     */
    public static class Args {
        String[] argv_;
        boolean[] used;
        public Args(String[] argv) {
            if (argv == null) {argv = new String[0];}
            argv_ = new String[argv.length];
            System.arraycopy(argv,0, argv_, 0, argv.length);
            used = new boolean[argv.length];
        }
        public String get(int x) { return argv_[x]; }
        public String[] argv() { return argv_; }
        public int length() { return argv_.length; }
        public boolean isUsed(int x) { return used[x]; }
        public void markUsed(int beg, int end) {
            for (int x = beg; x < end; x++) {
                // Out-of-range indices are silently ignored.
                if (x >= 0 && x < used.length) {used[x] = true;}
            }
        }
        public void markUsed(int x) { markUsed(x,x+1); }
        public String[] unused() {
            Vector vStrings = new Vector();
            for (int xArg = 0; xArg < length(); xArg++) {
                if (!isUsed(xArg)) {vStrings.addElement(get(xArg));}
            }
            String[] strings = new String[vStrings.size()];
            vStrings.copyInto(strings);
            return strings;
        }
        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("<");
            for (int xArg = 0; xArg < length(); xArg++) {
                buf.append("'").append(get(xArg)).append("'");
                if (isUsed(xArg)) {buf.append('*');}
                if (xArg+1 < length()) {
                    buf.append(',');
                }
            }
            buf.append(">");
            return buf.toString();
        }
    }

    static interface Mapper {Options map(Options opt);}

    static interface OptionOverride { Options getOptionsFor(String className, Options defaults); }

    /**
     * Maps the default chain recursively, then this level, cloning only when a default changed;
     * the mapper may return a different object.
     */
    Options map(Mapper mapper) {
        Options d = defaultOpts;
        if (d != null) {d = d.map(mapper);}
        Options copy = this;
        if (d != this.defaultOpts) {copy = clone(d);}
        return mapper.map(copy);
    }
}
