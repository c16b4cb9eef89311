package oracle.aurora.sqljdecl;

/**
 * The text of a file could not be split into tokens: a comment or literal that does not end.
 */
public class TokenMgrError extends Error {
  public TokenMgrError(String message) {
    super(message);
  }
}
