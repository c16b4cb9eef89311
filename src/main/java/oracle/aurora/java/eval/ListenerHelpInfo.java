/*
 * A top-level tree node whose only behavior is to print the listener's keyword usage text. It is a
 * TopLevel but not an EvalValue, so JavaListener.evaluate returns it without evaluating it.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.TopLevel;

/************************************************************/
//
//  Help information for Java Listener
//
/************************************************************/

class 
ListenerHelpInfo
  extends TopLevel
{

  public 
  void
  print(SourcePrintStream out) {
    // The text is one concatenated string with explicit newlines, and the keywords are
    // right-aligned by leading spaces, so keep the column widths when adding a keyword.
    out.print(
"Usage: \n" +
"              HELP : print this text \n" +
"              EVAL : evaluate java expression\n" +
"              EXEC : execute java statement or block \n" +
"              LOAD : load jasper syntax extension plug-in \n" +
"            IMPORT : import java package into the listener \n" +
"        EXPRESSION : read java or jasper expression, possibly macroexpand it, print out \n" +
"         STATEMENT : read java or jasper statement or block, possibly macroexpand it, print out \n" +
"    REIFY_LISTENER : return this listener as java object \n" +
" EXAMPLE _feature_ : show examples. For instance you can try EXAMPLE EVAL \n"
);
  }

}
