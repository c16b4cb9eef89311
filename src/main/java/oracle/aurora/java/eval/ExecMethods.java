/*
 * Registers the four statement-execution rules with Exec; EvalWalker's static initializer calls
 * init.
 */
package oracle.aurora.java.eval;

class ExecMethods
{
  static void
  init () {
    Exec . add ( new ExecEvalWalkerStatement () );
    Exec . add ( new ExecEvalWalkerExpressionStatement () );
    Exec . add ( new ExecEvalWalkerDeclarationStatement () );
    Exec . add ( new ExecEvalWalkerWhileStatement () );
  }
}
