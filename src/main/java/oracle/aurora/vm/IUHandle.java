package oracle.aurora.vm;

import java.io.IOException;
import java.io.InputStream;

/**
 * A handle on an Installation Unit.
 */

public abstract
class IUHandle {

    ///// data

    /**
     * The handle into the VM's Installation Unit store.
     */
    protected long index;

    ///// methods

    /**
     * Load the class specified by this handle.
     */
    public abstract Class loadClass()
    throws ClassNotFoundException, EnvironmentException;

    /**
     * Return an <code>InputStream</code> on the content of this IU.
     */
    public abstract
    InputStream
    inputStream()
    throws IOException;

    /**
     * Return an <code>InputStream</code> on the content of this IU.
     */
    public abstract
    InputStream
    inputStream(boolean trimHeader)
    throws IOException;
    
    /**
     * Return the VM object that resolves this IU.
     */
    public abstract Object resolverObject();

    /**
     * Return the handle of the source for the IU denoted by this handle.
     */
    public abstract IUHandle
    sourceHandle(boolean instrumentHandle);

    /**
     * Get a printable description of this IU.
     */
    public abstract String
    toString(String whatToSay);

    /**
     * Get the IU name.
     */
    public abstract String name(boolean nameIn);

    ///// constants (specifies the type of IU being asked about)

    public static final int SOURCE	= 1;
    /**
     * The type values 1 to 3 are what lookupIUHandle receives as its type argument.
     */
    public static final int CLASS	= 2;
    public static final int RESOURCE	= 3;
    
}
