package oracle.aurora.net;

/**
 * This class corresponds to the situation whereby no presentation
 * handler can be found for a VirtualCircuit.
 *
 * @see Presentation
 */

public class NoPresentationException extends Error {
  /**
   * An Error rather than an Exception, so callers need not declare it when no handler can be
   * built.
   */
  public NoPresentationException() { }
  public NoPresentationException(String msg) { super(msg); }
}
