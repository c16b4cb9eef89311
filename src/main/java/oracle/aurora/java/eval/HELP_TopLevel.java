/*
 * Parser extension for a top-level help command. init records the macros, then binds this object
 * by name in the macro parser's top-level map. Once it is bound, parse advances the scanner one
 * token and returns a ListenerHelpInfo node. Only init registers the extension, so it must run
 * before the parser can reach parse.
 */
package oracle.aurora.java.eval;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.tree.TopLevel;

class HELP_TopLevel extends ParserExtension
{
  Macros macros;

  public
  HELP_TopLevel ( ) { }

  public
  HELP_TopLevel (ParserExtension p )
  {
    init ( p );
  }

  public ParserExtension
  init ( String name , Macros macros )
  {
    this . macros = macros;
    ParserExtensionMap map 
      = macros . getParser ( ) . getTopLevelMap ( ) ;
    init ( name , map );
    map . bind ( name , (ParserExtension) this );
    return this ;
  }

  public TopLevel
  expand ()
  {
    return new ListenerHelpInfo ();
  }

  public Object
  parse ( Identifier id ) 
    throws IOException , SyntaxError
  {
    // Only one token is consumed; the help node is built without reading further input.
    parser . scan ( );
    return expand ( );
  }
}
