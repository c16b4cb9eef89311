package oracle.aurora.vm;

/**
 * A <code>ClassLoader</code> that can also hand out
 * <code>IUHandle</code>s for the classes it finds.
 */

public abstract class IUClassLoader
extends ClassLoader {

    /// Constructors

    protected
    IUClassLoader(ClassLoader parent) { super(parent); }


    /// Extra methods

    public abstract
    IUHandle
    findClassHandle(String name);

}
