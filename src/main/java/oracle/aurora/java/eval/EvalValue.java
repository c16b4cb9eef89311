/*
 * Top-level syntax node that carries a command's answer in result so it prints like source; a
 * string is turned into syntax first with Syntax.make.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.TopLevel;

class EvalValue extends TopLevel
{
  Syntax result;

  public
  EvalValue ()
  {
  }
  
  public
  EvalValue ( Syntax s )
  {
    result = s;
  }

  public
  EvalValue ( String s )
  {
    result = Syntax . make ( s );
  }

  public void
  print ( SourcePrintStream stream )
  {
    stream.print ( result );
  }

  /**
   * Does nothing here, so result keeps what the constructor set; subclasses override it to fill
   * result from the listener.
   */
  void 
  evaluate ( JavaListener l  )
  {
  }
}
