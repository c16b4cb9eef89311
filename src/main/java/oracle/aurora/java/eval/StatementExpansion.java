/*
 * Evaluates to the stored statement tree itself instead of executing it, unlike its parent
 * StatementValue.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.tree.Statement;

class 
StatementExpansion
  extends StatementValue
{

  StatementExpansion(Statement value) {
      super(value);
  }

  void evaluate(JavaListener listener) {
      result = value;
  }

}
