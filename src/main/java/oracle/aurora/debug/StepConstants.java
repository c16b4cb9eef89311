/*
 * Granularity and depth of a step request (StepRequest, StepHandler).
 */
package oracle.aurora.debug;

interface StepConstants {
  int STEP_INSTRUCTION = 0;    // granularity
  int STEP_LINE        = 1;

  int STEP_OVER = 0;           // depth
  int STEP_INTO = 1;
  int STEP_OUT  = 2;
}
