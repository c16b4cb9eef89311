/*
 * The constants of a step request (StepRequest, StepHandler).
 */
package oracle.aurora.debug;

interface StepConstants {
}
