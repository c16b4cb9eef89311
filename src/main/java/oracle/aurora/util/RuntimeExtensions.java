package oracle.aurora.util;

/**
 * Abstraction to allow implementation of internal extensions to standard
 * JDK, to support special administrative and debugging features.
 *
 * An implementation and instance of this class should be installed in
 * every Java Virtual Machine where internal extensions are supported.
 */
public abstract class RuntimeExtensions {
    
    /**
     * Size of a byte in the Java Virtual Machine.
     */
    public final int byteSize;

    /**
     * Size of a boolean in the Java Virtual Machine.
     */
    public final int booleanSize;

    /**
     * Size of a char in the Java Virtual Machine.
     */
    public final int charSize;

    /**
     * Size of a short in the Java Virtual Machine.
     */
    public final int shortSize;

    /**
     * Size of an int in the Java Virtual Machine.
     */
    public final int intSize;

    /**
     * Size of a long in the Java Virtual Machine.
     */
    public final int longSize;

    /**
     * Size of a float in the Java Virtual Machine.
     */
    public final int floatSize;

    /**
     * Size of a double in the Java Virtual Machine.
     */
    public final int doubleSize;

    /**
     * Size of a reference in the Java Virtual Machine.
     */
    public final int referenceSize;

    /**
     * Memory size overhead (in bytes) for any object in the Java Virtual Machine.
     */
    public final int classTypeOverhead;

    /**
     * Memory size overhead (in bytes) for any array in the Java Virtual Machine.
     */
    public final int arrayTypeOverhead;

    /**
     * Return the extensions installed in this virtual machine - if
     * any. If no extensions are installed then an exception is
     * raised.
     */
    public static RuntimeExtensions getExtensions() {
        // Lazily created once by vendor; unsynchronized, so concurrent first calls may build more
        // than one.
        if (extensions == null) {
            String vendor = System.getProperty("java.vendor");
            // Any vendor string not matched throws, so callers must expect a RuntimeException.
            if (vendor.startsWith("Sun")) {
                extensions = new JDKRuntimeExtensions();
            } else if (vendor.startsWith("Oracle Corporation")) {
                extensions = new AuroraRuntimeExtensions();
	    }else {
                String vno =
                    "No extensions installed for vendor: " + vendor + ", " +
                    "version: " + System.getProperty("java.version");
                // The message names the vendor and version to show which JVM lacked extensions.
                throw new RuntimeException(vno); 
            }
        }
        return extensions; 
    }

    /**
     * Constructor.
     */
    protected RuntimeExtensions(int byteSize,
                                int booleanSize,
                                int charSize,
                                int shortSize,
                                int intSize,
                                int longSize,
                                int floatSize,
                                int doubleSize,
                                int referenceSize,
                                int classTypeOverhead,
                                int arrayTypeOverhead) {
        // Sizes are taken as given; no check is made on them.
        this.byteSize           = byteSize;
        this.booleanSize        = booleanSize;
        this.charSize           = charSize;
        this.shortSize          = shortSize;
        this.intSize            = intSize;
        this.longSize           = longSize;
        this.floatSize          = floatSize;
        this.doubleSize         = doubleSize;
        this.referenceSize      = referenceSize;
        this.classTypeOverhead  = classTypeOverhead;
        this.arrayTypeOverhead  = arrayTypeOverhead;
    }

    private static RuntimeExtensions extensions;
}
