/*
 * Prints the usage banner of the interactive Java evaluator to standard output, one array element
 * per line, opening with a blank line.
 */
package oracle.aurora.java.eval;

/************************************************************/
//
//  Usage banner for the Java evaluator
//
/************************************************************/

public 
class JavaEvaluatorInfo {

  public static void main(String args[]) {
      String infoArray[] = {
          "",
          "//------------------------------------------------------------",
          "//  Running JavaEvaluator, a general-purpose Java Interpreter.",
          "//  At prompt, enter a java expression and get back the result.",
          "//  Example1: > System.currentTimeMillis()",
          "//  901165371500L",
          "//  Example2: > new Float(4.5).toString()",
          "//  \"4.5\"",
          "//  ",
          "//  To end the interactive session, type \"quit\"",
          "//------------------------------------------------------------"
      };
      // Elements are printed in array order, each with its own println, so add new banner text as
      // further elements rather than as embedded line breaks.
      for(int i=0; i < infoArray.length; i++)
          System.out.println(infoArray[i]);
  }
}
