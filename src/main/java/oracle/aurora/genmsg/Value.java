/*
 * An operand that is either a string literal or a name. Each factory sets exactly one of the two
 * fields, so at most one of isLiteral and isName is true.
 */
package oracle.aurora.genmsg;

class Value {
  private String literal;

  private String name;

  

  boolean isLiteral() {
    return literal != null;
  }

  

  boolean isName() {
    return name != null;
  }

  

  String getLiteral() {
    return literal;
  }

  

  String getName() {
    return name;
  }

  

  static Value mkStringLiteral(String s) {
    Value v = new Value();
    v.literal = s;
    return v;
  }

  

  static Value mkName(String n) {
    Value v = new Value();
    v.name = n;
    return v;
  }

  

  /**
   * Returns null unless both operands are non-null literals; for example, literals "a" and "b"
   * give literal "ab", while a name on either side gives null.
   */
  static Value plus(Value v0, Value v1) {
    Value result = null;
    if ((v0 != null) && (v0.literal != null) && (v1 != null) && (v1.literal != null)) {
      result = mkStringLiteral(v0.literal + v1.literal);
    }
    return result;
  }

  

  public String toString() {
    if (literal != null)
      return "Literal:" + literal;
    else if (name != null)
      return "Name:" + name;
    else
      return "null";
  }

}
