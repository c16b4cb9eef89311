package oracle.aurora.compiler;

import java.io.FileNotFoundException;
import java.io.Writer;
import java.util.Vector;

/**
 * Here is an interface that allows Java compilers to communicate easily with particular
 * environments.
 * <p>
 * The functions here include:
 * <ul>
 * <li>
 *      parsing environment-specific command-line arguments, through interpretArg() in an independent environment
 * <li>
 *      supply a finder for external entities
 * <li>
 *      supply a location where compiler results can be stored
 * <li>
 *      noting debugging, compiler activity (a logger for a useful stream)
 * <li>
 *      finally, offer a well-defined place to close resources being used
 * </ul>
 */
public interface CompilerInterface {
    /**
     * DOT_CHAR is '|', not '.'.
     */
    public final static char DOT_CHAR = '|';

    /**
     * Allow each compiler process to talk about what it is doing.
     * Also for debugging, compile listings, or an alternate form of error reporting.
     */
    Writer getLog();

    /**
     * Return a factory that can be used to find existing dictionary objects, source code,
     * or class files that match various criteria for finding things.
     */
    FinderFactory getFinderFactory();

    /**
     * The routine that reports any errors or interesting warnings.
     */
    ErrorReporter getReporter();

    /**
     * Return a Destination object that permits writing some resources.
     * If necessary, an Exception will be thrown.
     * The Destination object can be used to ask for the path of the resource which was written.
     */
    Destination getDestination(ExternalEntity source, QName name, int kind) throws FileNotFoundException;

    /**
     * Read some of the arguments from the argv array
     * (especially, any that begin with `-': return the new argc
     * value, with intervening argv slots overwritten
     * but sourcefiles are dealt with by recording them in a Collection.
     */
    int interpretArg(String[] argv, int argc, Vector sources);


    // Releases any resources held by this interface.
    void close();
}
