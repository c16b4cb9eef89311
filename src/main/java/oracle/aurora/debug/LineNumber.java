/*
 * The end of the absolute pc range of a source line as the database's VM gives it
 * (Agent.lineno2pc); -1 when unknown.
 */
package oracle.aurora.debug;

class LineNumber {
  int endPC;
}
