/*
 * Codes of the agent's asynchronous events to the remote debugger, as StepHandler writes them.
 */
package oracle.aurora.debug;

interface AgentConstants {
  int EV_BREAKPOINT = 46;      // the thread that stopped follows
  int EV_EXCEPTION  = 52;      // the thread and the exception's text follow
}
