/*
 * The agent's constants (StepHandler).
 */
package oracle.aurora.debug;

interface AgentConstants {
}
