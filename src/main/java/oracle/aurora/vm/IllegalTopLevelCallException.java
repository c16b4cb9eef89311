package oracle.aurora.vm;

/**
 * An <code>Exception</code> thrown when a call is not allowed
 * at top level.
 */

public class IllegalTopLevelCallException extends RuntimeException {}
