/*
 * Batch environment that chooses a parser class per source file, reads that choice from a .parser
 * file beside the source, instantiates it as a RebindingBatchParser, initializes it and then
 * extends it with top-level definitions; getValue answers null for a null key instead of
 * delegating.
 */
package oracle.aurora.ncomp.javac;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import oracle.aurora.ncomp.java.ClassFile;
import oracle.aurora.ncomp.java.Environment;

public class ExtensibleBatchEnvironment extends BatchEnvironment {

    public ExtensibleBatchEnvironment() {
	if (verbose()) {
	    output("ExtensibleBatchEnvironment");
	}
	parserClassName = parserClassNameDefault;
    }

    static String parserClassNameDefault = "oracle.aurora.ncomp.javac.RebindingBatchParser";

    private final boolean noValueExceptions = true;

    public Object getValue(Object key) {
	if (key==null) {
	    return null;
	}
	return super.getValue(key);
    }

    public void setValue(Object key, Object val) {
	// null keys or values are silently ignored
	if (val!=null && key!=null) {
	    super.setValue(key, val);
	}
    }

    static String parserSpecFileNAme = ".parser";

    String parserClassName = parserClassNameDefault;

    /**
     * Reads the first line of .parser in the source's parent directory; a missing file, a read
     * error or an empty file yields the default class name, and a name that is found is also kept
     * in parserClassName.
     */
    protected String getParserName(ClassFile f) {
	String parentdir = f.getParent();
	File specFile = new File(parentdir, ".parser");
	try {
	    FileInputStream pinp = new FileInputStream(specFile);
	    DataInputStream dinp = new DataInputStream(pinp);

	    String classname = null;
	    try {
		classname = dinp.readLine();
	    } finally {
		dinp.close();
	    }
	    if (classname == null) {
		return parserClassNameDefault;
	    }
	    parserClassName = classname;
	} catch (IOException ex) {
	    // no readable spec file: fall back to the default parser
	    return parserClassNameDefault;
	}
	return parserClassName;
    }


    /**
     * The named class must be a RebindingBatchParser, or the cast fails with a ClassCastException.
     */
    protected BatchParser getParser(ClassFile file,  InputStream in) throws IOException {
	parserClassName = getParserName(file); 
	RebindingBatchParser p = (RebindingBatchParser)newClosureInstance(parserClassName);
	Environment env = new Environment(this, file);
	p.initialize(env, new BufferedInputStream(in));

	p.extend("oracle.aurora.ncomp.macros.TopLevelDefinitions");

	return p;
    }
}
