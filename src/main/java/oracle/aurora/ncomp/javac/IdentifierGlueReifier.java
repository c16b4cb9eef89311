package oracle.aurora.ncomp.javac;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.tree.AddExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Syntax;

/*
# Abstract:
#  This identifier handler will take a #-delimited set of identifiers
#  and create a string expression from the strings of the identifiers
#  found.  This string can then be the basis for a new identifier,
#  for an identifier generated, for example, from a macro.
*/

class IdentifierGlueReifier extends Identifier {
  static String name = "<glue-identifier-reifier>";

  IdentifierStack parts;

    IdentifierGlueReifier(IdentifierStack parts) {
      super(name);
      this.parts = parts;
    }

    /**
     * Builds one expression that concatenates the strings of the glued parts in push order,
     * starting from an empty string so the result is a string even when there is only one part.
     */
    public Expression[] constructorArgs() {
      Identifier   ids[] = parts.toArray();
      int		len = ids.length;
      Expression	exp = Syntax.make("");

      for (int i = 0; i < len; i++) {
          // Left-nested, so for parts a, b, c the result is (("" + a) + b) + c.
          exp = new AddExpression(0, exp, ids[i].constructor());
      }

      return new Expression[] { exp };
    }
}
