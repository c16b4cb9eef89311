/*
 * Registers every SyntaxFormToClassObject method in a static initializer. It runs once, when the
 * class is first initialized, which happens when the mop classes create an instance through their
 * ensureMethods fields. Adding a new form type means adding a method class and one more add call
 * here.
 */
package oracle.aurora.java.mop;

class SyntaxFormToClassObjectMethods {

    static {
      // The general Syntax method is the fallback for forms with no more specific specializer, and
      // it answers null.
      SyntaxFormToClassObject.add (new SyntaxFormToClassObjectSyntax());
      SyntaxFormToClassObject.add (new SyntaxFormToClassObjectConstantExpression());
      SyntaxFormToClassObject.add (new SyntaxFormToClassObjectStringExpression());
      SyntaxFormToClassObject.add (new SyntaxFormToClassObjectFloatExpression());
      SyntaxFormToClassObject.add (new SyntaxFormToClassObjectDoubleExpression());
      SyntaxFormToClassObject.add (new SyntaxFormToClassObjectIntExpression());
      SyntaxFormToClassObject.add (new SyntaxFormToClassObjectLongExpression());
      SyntaxFormToClassObject.add (new SyntaxFormToClassObjectCharExpression());
      SyntaxFormToClassObject.add (new SyntaxFormToClassObjectBooleanExpression());
      SyntaxFormToClassObject.add (new SyntaxFormToClassObjectByteExpression());
      SyntaxFormToClassObject.add (new SyntaxFormToClassObjectShortExpression());
    }
}
