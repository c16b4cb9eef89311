/*
 * Represents a string literal in the tree: it loads itself as a constant with ldc, compares and
 * hashes by its text alone, and prints that text as a quoted Java literal with escapes.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.asm.Assembler;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * A String constant expression.
 */

public
class StringExpression extends ConstantExpression {
	String value;
	
	public StringExpression(int where, String value) {
	    super(STRINGVAL, where, Type.tString);
	    this.value = value;
	}
	public StringExpression(String value) {
	    this(0, value);
	}
    
	  /**
	   * Code the expression
	   */
	  public void codeValue(Environment env, Context ctx, Assembler asm) {
		asm.add(where, opc_ldc, this); 
	  }
	  public Object getValue() {
		return value;
	  }
	  public String getString() {
		return value;
	  }
	  /**
	   * Equal texts give equal hashes, matching equals, which ignores the source position.
	   */
	  public int hashCode() {
		return value.hashCode() ^ 0xC8D;
	  }
	  public boolean equals(Object o) {
		if (o == null || !(o instanceof StringExpression)) {
			return false;
		}
		return value.equals(((StringExpression)o).value);
	  }
          protected int computePrintLength() {
	      return value.length();
	  }

	  /**
	   * Print
	   */
	  public void print(SourcePrintStream stream) {
	      stream.print("\"");
	      // Only newline, tab, carriage return, backslash and double quote are escaped and every
	      // other char goes out as is, so the text a"b prints as "a\"b".
	      for (int i = 0, len = value.length(); i < len; i++) {
		  char c = value.charAt(i);
		  switch (c) {
		  case '\n':
		      stream.print("\\n");
		      break;
		  case '\t':
		      stream.print("\\t");
		      break;
		  case '\r':
		      stream.print("\\r");
		      break;
		  case '\\':
		      stream.print("\\\\");
		      break;
		  case '"':
		      stream.print("\\\"");
		      break;
		  default:
		      stream.print(c);
		  }
	      }
	      stream.print("\"");
	  }
	  /** Build a constructor call from the string value */
	  public Expression constructor() { 
	    // Rebuilds this literal as a constructor call with position 0 and the text as its
	    // argument.
	    return makeConstructorCall(IntExpression.zero,
			  Syntax.make(value));
	  }
}
