package oracle.aurora.compiler;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Vector;

/**
 * A base implementation for CompilerInterface.
 * Some of the routines are not implemented.
 */
public class CompilerInterfaceBase
implements CompilerInterface {
    /**
     * Allow each compiler process to talk about what it is doing.
     * Also for debugging, compile listings, or an alternate form of error reporting.
     */
    PrintWriter log;
    public Writer getLog() { return log; }

    /**
     * Return a factory that can be used to find existing dictionary objects, source code,
     * or class files that match various criteria for finding things.
     */
    public FinderFactory getFinderFactory() {
	// This default finder finds nothing: every find returns null, and the query methods throw
	// DontKnowException.
	return new FinderFactory() {
	    public ClassFinder finder (ExternalEntity start) {
		return new ClassFinderBase() {
                    public ExternalEntity find(QName fqn) { return null; }
		    public ExternalEntity find(QName fqn, int kind) { return null; }
		};
	    }
	    public void close() {}
	};
    }

    /**
     * The routine that reports any errors or interesting warnings.
     */
    ErrorReporter errorReporter;
    public ErrorReporter getReporter() {
	// Created lazily on first use and bound to the log writer.
	if (errorReporter == null)
	    errorReporter = new SimpleErrorReporter(getLog());
	return errorReporter;
    }

    /**
     * Return a Destination object that permits writing some resources.
     * If necessary, an Exception will be thrown.
     * The Destination object can be used to ask for the path of the resource which was written.
     */
    public Destination getDestination (ExternalEntity source, QName name, int kind) throws FileNotFoundException {
        // Always throws, so subclasses that write output must override this.
        throw new FileNotFoundException("DbmsCompilerInterface.getDestination not implemented");
    }

    /**
     * Read some of the arguments from the argv array
     * (especially, any that begin with `-': return the new argc
     * value, with intervening argv slots overwritten
     * but sourcefiles are dealt with by recording them in a Collection.
     */
    public int interpretArg(String[] argv, int argc, Vector sources) {
	// Consumes no arguments: argc is returned unchanged.
	return argc;
    }


    // Releases any resources held by this interface.
    public void close() {}

    public CompilerInterfaceBase(OutputStream out) { 
      // A null stream falls back to System.out. The writer does not auto-flush, so text reaches
      // the stream only when it is flushed.
      log =  new PrintWriter(new OutputStreamWriter(out != null ? out : System.out));
    }

    public CompilerInterfaceBase() { this(System.out); }
}
