/*
 * Declares an empty package-private class with no fields or methods.
 */
package oracle.aurora.vm;

class HotLoaderClosure {}
