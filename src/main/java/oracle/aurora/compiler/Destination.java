package oracle.aurora.compiler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Somewhere to write the results of compilation.
 * This is used by the CompilerInterface to put
 * class, resource, warning, or report files into an ultimate destination.
 */
public interface Destination {

    /**
     * Return a stream for resources or class files.
     */
    OutputStream getStream() throws IOException;

    /**
     * Return a writer for a simple write-able class, like a report, a listing, or a log.
     */
    Writer getWriter() throws IOException;

    /**
     * Return the path that should be used to identify this resource in error messages.
     */
    String getPath();
}
