package oracle.aurora.sqljdecl;

/**
 * The declarations of a file could not be read: a token where it does not belong.
 */
public class ParseException extends Exception {
  public ParseException(String message) {
    super(message);
  }
}
