/*
 * Package of typed-stack macros: init registers DEF_TYPED_STACK and DEF_TYPED_STACK_PUSH_PREAMBLE
 * with the parser, and getElementTypeName derives a class-name fragment from an element type.
 */
package oracle.aurora.ncomp.macros;

import oracle.aurora.ncomp.java.ArrayType;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ParserExtensionPackage;
import oracle.aurora.ncomp.javac.RebindingBatchParser;

public class Containers extends ParserExtensionPackage
{
  private String DEF_TYPED_STACK_SourceClass;
  private String DEF_TYPED_STACK_PUSH_PREAMBLE_SourceClass;

  private static String capitalize(String text)
  {
    // Upper-cases only the first character; an empty string makes substring(0, 1) throw
    // StringIndexOutOfBoundsException.
    return text.substring(0, 1).toUpperCase().concat(text.substring(1));
  }

  // Capitalized base type name followed by one "Array" per array dimension.
  static Identifier getElementTypeName(Type type)
  {
    StringBuffer suffix = new StringBuffer(32);
    // Peels one array level per pass, so for int[][] the loop appends "Array" twice and ends on
    // int.
    while ((type instanceof ArrayType))
    {
      suffix.append("Array");
      type = type.getElementType();
    }
    // If typeString yields "int" for the base type, the result is "IntArrayArray".
    String name = capitalize(type.typeString("", true, false)) + suffix;
    // Prints every derived name to standard output.
    System.out.println("-- etn: " + name);
    return Identifier.lookup(name);
  }

  public ParserExtensionPackage init(RebindingBatchParser parser)
  {
    super.init(parser);
    new DEF_TYPED_STACK_SourceClass().init(makeName("DEF_TYPED_STACK"), this);
    new DEF_TYPED_STACK_PUSH_PREAMBLE_SourceClass().init(makeName("DEF_TYPED_STACK_PUSH_PREAMBLE"), this);
    return this;
  }
}
