package oracle.aurora.ncomp.java;

/**
 * A name matches fields of two classes or interfaces.
 */

public
class AmbiguousField extends Exception {
}
