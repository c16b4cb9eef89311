/*
 * Holds one class's slash-separated name, C file name, library name and init function name, and
 * turns them into string initializers, each cast to jtc_text_star, for a name table. The
 * constructor converts the class name; pushInto emits the four values in the order name, library,
 * init function, C file, which is not the constructor's argument order. print writes the same four
 * fields separated by spaces.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.CastExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.Syntax;

/** Info needed by a translated program about a class to be loaded
 *  Name, logical library name, C file name, initialization function name */
public class IncrementalTranslationConfigurationClassInfo extends Syntax {

  private Identifier name = null;
  public void setName(Identifier identifier) {
    name = identifier;
  }
  public Identifier getName() {
    return name;
  }

  private String cFileName = null;
  public void setCFileName(String file) {
    cFileName = file;
  }
  public String getCFileName() {
    return cFileName;
  }

  private Identifier DLLName = null;
  public void setDLLName(Identifier name) {
    DLLName = name;
  }
  public Identifier getDLLName() {
    return DLLName;
  }

  private Identifier initFuncName = null;
  public void setInitFuncName(Identifier name) {
    initFuncName = name;
  }
  public Identifier getInitFuncName() {
    return initFuncName;
  }

  public IncrementalTranslationConfigurationClassInfo
    (Identifier className,
     String cFileName,
     Identifier DLLName,
     Identifier initFuncName) {

    // Replacing dots with slashes turns, for example, java.lang.Object into java/lang/Object
    // before it is looked up as an Identifier.
    this.name = Identifier.lookup(className.toString().replace('.', '/'));
    this.cFileName = cFileName;
    this.DLLName = DLLName;
    this.initFuncName = initFuncName;
  }

  /**
   * Pushes exactly four entries per class, each push being called on the stack returned by the one
   * before. A null name, DLLName or initFuncName throws here, because the Identifier overload
   * calls toString on it.
   */
  public void pushInto(ExpressionStack to) {
    to.push(makeInitializerWithCast(name)).
      push(makeInitializerWithCast(DLLName)).
        push(makeInitializerWithCast(initFuncName)).
          push(makeInitializerWithCast(cFileName));
  }

  /** Make a jtc_text_star cast of a quoted name */
  private Expression makeInitializerWithCast(Identifier ident) {
    return makeInitializerWithCast(ident.toString());
  }

  /**
   * Wraps the literal made from the string in a cast to the jtc_text_star type, using position 0
   * for both nodes.
   */
  private Expression makeInitializerWithCast(String string) {
    Expression stringExpression = Syntax.make(string);
    return new CastExpression(0,
                              new IdentifierExpression
                              (0, Identifier.lookup("jtc_text_star")),
                              stringExpression);
  }

  public void print(SourcePrintStream ps)   {
    ps.print(
             "" +
             name + " " +
             cFileName + " " +
             DLLName + " " +
             initFuncName);
    ps.indent();
  }
}
