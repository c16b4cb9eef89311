package oracle.aurora.util;

/**
 * An exception type for assertion violations.
 */
public
class AssertionException extends RuntimeException {
  /** Default Constructor */
 public AssertionException() { super(); }

 /**
  * constructor that takes a String message
  * @param s the exception String
  */
 public AssertionException(String s) { super(s); }
}
