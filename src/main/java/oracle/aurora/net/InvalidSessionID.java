package oracle.aurora.net;

/**
 * This exception is thrown when a SessionID is encountered that
 * does not refer to a configured virtual connection.
 *
 * @see Presentation
 * @see VirtualCircuit
 */

public class InvalidSessionID extends Exception { }
