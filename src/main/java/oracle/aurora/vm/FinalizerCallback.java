package oracle.aurora.vm;

/**
 * VM support class for the finalization thread.
 */

final class FinalizerCallback {

    /**
     * Exists only to host the native finalizer entry point.
     */
    private FinalizerCallback() { ; } // never instantiated
    private native static void runFinalizers_();

}
