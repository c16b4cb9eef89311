package oracle.aurora.jdkcompiler;

import java.util.Vector;

import oracle.aurora.compiler.CompilerInterface;
import oracle.aurora.compiler.ErrorPosition;
import oracle.aurora.compiler.ErrorReporter;
import oracle.aurora.compiler.ExternalEntity;
import oracle.aurora.compiler.FwdInterface;
import oracle.aurora.compiler.TooManyErrorsException;

/**
 * A compiler interface that takes the options of the SQLJ translator
 * (-sqlj.name=value) and hands the sources on to be compiled as they
 * are: Java sources pass through, and a SQLJ source (.sqlj) is reported as
 * an error, as no SQLJ translator is at hand.
 */
public class SqljInterface extends FwdInterface {

    Vector sqljOptions = new Vector();	// for the translator

    public SqljInterface(CompilerInterface farInterface) {
	super(farInterface);
    }

    public int interpretArg(String[] argv, int argc, Vector sources) {
	if (argv[argc].startsWith("-sqlj.")) {
	    sqljOptions.addElement(argv[argc]);
	    return argc + 1;
	}
	return super.interpretArg(argv, argc, sources);
    }

    /**
     * @return the Java source to compile for the source, or null when it
     * can't be had
     */
    public ExternalEntity translate(final ExternalEntity source) {
	if (!source.getPath().endsWith(".sqlj"))
	    return source;
	try {
	    getReporter().report(new ErrorPosition() {
		    public ExternalEntity getSource() { return source; }
		}, ErrorReporter.ErrorLevel, "no SQLJ translator to translate this SQLJ source");
	} catch (TooManyErrorsException ex) {
	}
	return null;
    }
}
