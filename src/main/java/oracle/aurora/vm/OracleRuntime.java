package oracle.aurora.vm;

/**
 * The VM's runtime controls: ending the call or the session, the memory
 * limits and sizes of the session, and what the VM knows of an object's
 * memory. The work is done by the VM's natives.
 */

public final class OracleRuntime {

    private OracleRuntime() { ; } // never instantiated

    /**
     * Ends the session with the given status.
     */
    public static void exitSession(int status) {
	exitSession_(status);
    }

    /**
     * Returns the most memory the session may use.
     */
    public static long getMaxMemorySize() {
	return getMaxMemorySize_();
    }

    /**
     * Sets the most memory the session may use.
     */
    public static void setMaxMemorySize(long size) {
	setMaxMemorySize_(size);
    }

    /**
     * Returns the memory the session uses now.
     */
    public static long getSessionSize() {
	return getSessionSize_();
    }

    /**
     * Returns the size of the new space.
     */
    public static long getNewspaceSize() {
	return getNewspaceSize_();
    }

    /**
     * Returns whether new objects are made in the new space.
     */
    public static boolean newspaceEnabled() {
	return newspaceEnabled_();
    }

    /**
     * Returns the number of strings in the intern table.
     */
    public static long getInternTableSize() {
	return getInternTableSize_();
    }

    /**
     * Returns the code of the memory that holds the object.
     */
    public static int memcode(Object obj) {
	return memcode_(obj);
    }

    /**
     * Returns the type of the memory that holds the object.
     */
    public static int memtype(Object obj) {
	return memtype_(obj);
    }

    /**
     * Returns whether the session may end at the end of this call.
     */
    public static native boolean prepareToEndSession();

    /**
     * Returns the address of the object.
     */
    public static native long asLong(Object obj);

    private static native void exitSession_(int status);
    private static native long getMaxMemorySize_();
    private static native void setMaxMemorySize_(long size);
    private static native long getSessionSize_();
    private static native long getNewspaceSize_();
    private static native boolean newspaceEnabled_();
    private static native long getInternTableSize_();
    private static native int memcode_(Object obj);
    private static native int memtype_(Object obj);

}
