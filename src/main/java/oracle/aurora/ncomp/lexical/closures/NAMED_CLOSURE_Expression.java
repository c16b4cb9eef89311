/*
 * Parses `NAMED_CLOSURE <name> <super> <method>` in expression position and turns it into a new
 * class plus a creation expression. parse reads the three parts, and expand builds a class named
 * <name> in the oracle.aurora.ncomp.lexical.closures package that implements the super type if it
 * is an interface and extends it otherwise. The parsed method is added to that class, and the
 * result is a NewClosureExpression carrying the method's free variables. Its arguments and the
 * class's fields and constructor are left empty here; IndirectSharedLocalVariablesWalker fills
 * them in when it reaches the expression.
 */
package oracle.aurora.ncomp.lexical.closures;

import java.io.IOException;

import oracle.aurora.ncomp.java.AmbiguousClass;
import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.ClassNotFound;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ClassDeclarationStack;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.documentation.Documentation;

///
/// A named closure expression
///

class NAMED_CLOSURE_Expression extends ParserExtension
{   
  /**
   * Owning package; its parser supplies the expression map that this extension binds into.
   */
  Macros macros;

  public NAMED_CLOSURE_Expression()
  { }

  public NAMED_CLOSURE_Expression(ParserExtension pext)
  { init(pext); }
  
  /**
   * Initializes the extension under the given name and binds it in the parser's expression map, so
   * the parser dispatches that keyword to this object.
   */
  public ParserExtension init(String name, Macros macros)
  { 
    this.macros = macros;
    ParserExtensionMap t = macros.getParser().getExpressionMap(); 
    init(name, t); 
    t.bind(name, this);
    return this;
  }

  /**
   * Resolution failures are swallowed: an unknown or ambiguous name stays as written, and if no
   * definition loads, cdef stays null and the name is used as a plain superclass.
   */
  public Object expand(Identifier name, Identifier extendsClass, SourceField field)
  {
     try{
       extendsClass = parser.getImports().resolve(env, extendsClass);
     } catch (ClassNotFound e)
     { 
     } catch (AmbiguousClass e) {
     }
    
     ClassDefinition cdef = null;
    
     try {
        cdef = env.getClassDefinition(extendsClass);
     } catch (Exception t) {
     }
        
     // Now we can make the class 
     SourceClass result = null;
     // An interface cannot be a superclass, so an interface super type gives a class extending
     // java.lang.Object that implements it; both branches record the enclosing class and the
     // current line in the documentation.
     if ((cdef!=null) && cdef.isInterface()) {
        result = new SourceClass(env, 0,
                            new ClassDeclaration(Identifier.lookup(
                               Identifier.lookup(
                                  Identifier.lookup(
                                     Identifier.lookup(
                                        Identifier.lookup(
                                           Identifier.lookup(
                                               Identifier.lookup("oracle"), 
                                               Identifier.lookup("aurora")), 
                                           Identifier.lookup("ncomp")), 
                                        Identifier.lookup("lexical")),
                                     Identifier.lookup("closures")),
                                  name) )), 
		            new Documentation(" \n"
		              + "defined in " +parser.getCurrentClass().getName() + "\n"
			      + "at line " + parser.getCurrentLineNumber() + " \n"),
			      1,
			    new ClassDeclaration(
                               Identifier.lookup(
                                  Identifier.lookup("java"), 
                                  Identifier.lookup("lang")),
                               Identifier.lookup("Object") ), 
		            new ClassDeclarationStack(1).push(new ClassDeclaration(extendsClass)).toArray(),
			    null,
			    Identifier.lookup(
                               Identifier.lookup(
                                  Identifier.lookup(
                                     Identifier.lookup(
                                        Identifier.lookup(
                                           Identifier.lookup("oracle"), 
                                           Identifier.lookup("aurora")), 
                                        Identifier.lookup("ncomp")), 
                                     Identifier.lookup("lexical")),
                                  Identifier.lookup("closures")
                               ) ));
     } else {
        // Any other super name, resolved or not, becomes the direct superclass, with no
        // interfaces.
        result = new SourceClass(env, 0,
                            new ClassDeclaration(Identifier.lookup(
                               Identifier.lookup(
                                  Identifier.lookup(
                                     Identifier.lookup(
                                        Identifier.lookup(
                                           Identifier.lookup(
                                               Identifier.lookup("oracle"), 
                                               Identifier.lookup("aurora")), 
                                           Identifier.lookup("ncomp")), 
                                        Identifier.lookup("lexical")),
                                     Identifier.lookup("closures")),
                                  name) )), 
		            new Documentation(" \n"
		              + "defined in " +parser.getCurrentClass().getName() + "\n"
			      + "at line " + parser.getCurrentLineNumber() + " \n"),
			      1,
			    new ClassDeclaration(extendsClass ), 
		            new ClassDeclarationStack(0).toArray(),
			    null,
			    Identifier.lookup(
                               Identifier.lookup(
                                  Identifier.lookup(
                                     Identifier.lookup(
                                        Identifier.lookup(
                                           Identifier.lookup("oracle"), 
                                           Identifier.lookup("aurora")), 
                                        Identifier.lookup("ncomp")), 
                                     Identifier.lookup("lexical")),
                                  Identifier.lookup("closures")
                               ) ));
     }
     // The parsed method becomes a member of the closure class before the class is finalized
     // against the parser.
     result.add(env, field);
     
     result.finalize(parser);

     IdentifierExpression.makeArray(field.getArgumentNames());
     // Created with no instantiated class and no arguments; the walker sets both when it rewrites
     // the signature.
     NewClosureExpression nclosure = new NewClosureExpression(0, 
       field,
       result
       );

     // Now we need to find the free variables in the closure
     FindFreeVariables freeVars = new FindFreeVariables(env, field);
     // The table kept here is what the walker later reads, taking its local entries as constructor
     // arguments, parameters and fields.
     freeVars.inspect(field);
     nclosure.freeVariables = freeVars.freeVariableTable();
     return nclosure;
  }

  //
  // <closure> = NAMED_CLOSURE <name> <super> <SourceField>
  //

  public Object parse(Identifier key)
       throws IOException, SyntaxError
  { parser.scan();
    // scan has already moved past the keyword, so name, super name and method are read in grammar
    // order and passed to expand.
    Identifier name = parser.parseIdentifier();
    Identifier extendsClass = parser.parseIdentifier();
    SourceField field = parser.parseSourceField();
    return expand(name, extendsClass, field);
  }

}
