/*
 * Parser extension for a top-level import command. init binds it by name in the macro parser's
 * top-level map. Then parse advances past the current token, reads an identifier, and expand asks
 * the parser to import that class. The outcome comes back as an EvalValue message, not as an
 * exception.
 */
package oracle.aurora.java.eval;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.tree.TopLevel;

class IMPORT_TopLevel extends ParserExtension
{
  Macros macros;

  public
  IMPORT_TopLevel ( ) { }

  public
  IMPORT_TopLevel (ParserExtension p )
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
  expand ( Identifier id )
  {
    // Any exception from the import becomes a "can not find java class" message naming the
    // identifier; success yields "imported".
    try {
      getParser() . importClass ( 0 , id );
    } catch ( Exception e ) {
      return new EvalValue ( new StringBuffer ( "can not find java class " ) . append ( id ) . toString () );
    }
    return new EvalValue ( "imported" );
  }

  public Object
  parse ( Identifier id ) 
    throws IOException , SyntaxError
  {
    // One token is scanned before the class-name identifier is read.
    parser . scan ( );
    return expand (parser.parseIdentifier() );
  }
}
