/*
 * The absolute pc range of a source line as the database's VM gives it (Agent.lineno2pc); endPC is
 * -1 when unknown.
 */
package oracle.aurora.debug;

class LineNumber {
  int startPC;
  int endPC;
}
