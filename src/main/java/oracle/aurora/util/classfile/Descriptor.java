package oracle.aurora.util.classfile;

import java.util.Vector;

/**
 * A lightweight class to parse field and method signatures.
 * An instance of this class contains a single signature that is parsed at
 * "new"-time -- fields and methods, if any, are available immediately.
 */

public class Descriptor {
	String descriptor;		// the entire signature
	Type returnType;
	Type fieldType;
	Type[] argTypes;
	Vector argV;
	boolean errorReported;
	int paramLength;
	int paramCount;
	int errorOffset;
	int offset;
	int end;

	public Descriptor(String descriptor) {
		this.descriptor = descriptor;
		offset = 0;
		errorReported = false;
		// A null or empty descriptor is flagged as a parse error at offset 0 and leaves all types
		// null.
		if (descriptor == null || descriptor.length() == 0) {
			vassert(false);
		} else {
			end = descriptor.length();
			if (this.isMethod()) {
				parseMethod();
			} else {
				fieldType = parseField(false);
			}
			// Any characters left after a complete field or method descriptor are an error.
			checkAtEnd();
		}
	}

	/**
	 * Returns true if there was an error in the signature.
	 */
	public boolean parseError() {
		return errorReported;
	}

	/**
	 * Returns true if this is a method signature.
	 */
	public boolean isMethod() {
		// Only the first character decides between method and field parsing.
		return descriptor != null && descriptor.length() > 0 && descriptor.charAt(0) == '(';
	}

	/**
	 * Returns the length of the methods arguments summed.
	 */
	public int getParamLength() {
		return paramLength;
	}

	/**
	 * Returns the method return type
	 */
	public Type getReturnType() {
		return returnType;
	}

	/**
	 * Returns the field type
	 */
	public Type getFieldType() {
		return fieldType;
	}

	/**
	 * Returns an array of argument Type's
	 */
	public Type[] getArgs() {
		if (argTypes == null && argV != null) {
			argTypes = new Type[argV.size()];
			argV.copyInto(argTypes);
		}
		return argTypes;
	}

	/**
	 * Returns the field's number of array subscripts, or zero.
	 */
	public int getSubscripts() {
		return fieldType == null? 0 : fieldType.arrayCount;
	}

	/**
	 * Returns the signature string.
	 */
	public String toString() {
		return descriptor;
	}

	/**
	 * Checks for parse errors. 
	 * Returns ok to facilitate embedding the assert call in complex conditionals.
	 */
	boolean vassert(boolean ok) {
		// Only the first error is recorded, so errorOffset points at where parsing first went
		// wrong.
		if (!ok && !errorReported) {
			errorOffset = offset;
			errorReported = true;
		}
		return ok;
	}

	/**
	 * Returns true if we have parsed the entire signature string.
	 */
	boolean atEnd() {
		// Counting an error as the end stops every parsing loop once a fault is found.
		return offset == end || errorReported;
	}

	/**
	 * Verifies that we have parsed the entire signature string.
	 */
	void checkAtEnd() {
		vassert(atEnd());
	}

	/**
	 * Return (without removing) the next token.
	 */
	char next() {
		// After an error or at the end, a blank is returned, which matches no descriptor code.
		char c = ' ';
		if (vassert(!atEnd())) {
			c = descriptor.charAt(offset);
		}
		return c;
	}

	/**
	 * Remove the next token.
	 */
	void toss() {
		if (vassert(!atEnd())) {
			++offset;
		}
	}

	/**
	 * Checks the next token is what caller expects, and removes it.
	 */
	void skip(char c) {
		vassert(c == next());
		toss();
	}

	/**
	 * Parses a field descriptor beginning with an optional array specifier,
	 * returning its Type. "void" is accepted only when allowVoid is set.
	 */
	Type parseField(boolean allowVoid) {
		Type t;
		int x;
		int y;		// just for debugging convenience
		int start = offset;
		int arrayCount = skipArray();
		// More than 255 array dimensions is rejected.
		vassert(arrayCount < 256);
		char elementType = this.next();
		if (elementType == 'L') {
			toss();
			x = offset;
			y = skipClassname();
			t = mkClass(arrayCount, x, y);
		} else if ("BCFISZDJ".indexOf(elementType) >= 0) { // skip primitive types
			t = mkPrimitive(arrayCount, offset);
			toss();
		} else if (elementType == 'V' ) {
			// Void may only be a return type and never an array.
			vassert(arrayCount == 0);
			vassert(allowVoid);
			t = mkPrimitive(0, offset);
			toss();
		} else {
			vassert(false);
			// On a bad code a Type is still built, so callers always get a non-null result.
			t = mkPrimitive(arrayCount, offset);
		}
		return t;
	}

	/**
	 * Skip array specifier tokens ("[").
	 * Return the number of array dimensions.
	 */
	int skipArray() {
		int start = offset;
		while (this.next() == '[' && !atEnd()) {
			toss();
		}
		return offset - start;
	}

	/**
	 * Skip class name tokens (everything up to and including ";").
	 * Returns the offset of the end of the class name.
	 */
	int skipClassname() {
		int start = offset;
		// The name runs to ';'; for "Ljava/lang/String;" nameBegin is just after 'L' and nameEnd
		// is the ';' offset, which is consumed.
		while (this.next() != ';' && !atEnd()) {
			toss();
		}
		int end = offset;
		skip(';');
		return end;
	}

	/**
	 * Parses and stores info for each argument field and the return value.
	 */
	void parseMethod() {
		Type t;
		boolean done = false;
		// make the vector large enough to avoid repeated copying
		argV = new Vector(8);
		skip('(');
		paramLength = 0;
		paramCount = 0;
		// A missing ')' ends the loop at the end of input, and skip(')') then flags the error.
		while (!done && !atEnd()) {
			if (next() == ')') {
				done = true;
			} else {
				t = parseField(false);
				argV.addElement(t);
				// Slots are summed, e.g. "(IJ[D)V" gives 1+2+1 = 4 with three parameters.
				paramLength += t.len;
				++paramCount;
			}
		}
		skip(')');
		returnType = parseField(true);
	}

	Type mkPrimitive(int arrayCount, int xKind) {
		Type t = new Type();
		t.arrayCount = arrayCount;
		t.nameBegin = xKind;
		// A descriptor cut short, such as "(I", ends in an error at its end: no code to read there.
		t.nameEnd = xKind < end ? xKind+1 : end;
		t.elementType = xKind < end ? this.descriptor.charAt(xKind) : ' ';
		// Any array reference takes one slot, even an array of long or double.
		if (arrayCount > 0) {
			t.len = 1;
		} else {
			switch (t.elementType) {
			case 'D':
			case 'J':
				t.len = 2;
				break;
			default:
				t.len = 1;
				break;
			}
		}
		return t;
	}

	Type mkClass(int arrayCount, int xBegin, int xEnd) {
		Type t = new Type();
		t.arrayCount = arrayCount;
		t.nameBegin = xBegin;
		t.nameEnd = xEnd;
		t.elementType = 'L';
		t.len = 1;
		return t;
	}

	public class Type {
		/**
		 * Number of array subscripts for this argument or return type.
		 */
		int arrayCount;

		/**
		 * The type code for this argument or return type.
		 * One of: B, C, D, F, I, J, L, S, V or Z.
		 * When elementType is 'L' then inner field start and end are defined.
		 */
		char elementType;

		/**
		 * An offset of start of elementType name, if any.
		 */
		int nameBegin;

		/**
		 * An offset of end of elementType name, if any.
		 */
		int nameEnd;

		/**
		 * Number of slots used by this argument or return 'type'.
		 * This is "one" except for:
		 *	- the double and long types which use two slots, and
		 *	- for array types which always use one slot (regardless of any
		 *		embedded float, long or double length).
		 */
		int len;

		public char getElementCode()		{	return elementType;			}
		public String name()			{	return descriptor.substring(nameBegin, nameEnd);	}
		public boolean isClass()	{	return elementType == 'L';	}
		public boolean isArray()	{	return arrayCount > 0;		}

		public String toString()
		{
			String result;
			if (isArray())
				result = name() + "[" + arrayCount + "]";
			else
				result = name();
			return result;
		}

	} /* class Descriptor.Type */

	public static void main(String[] argv) {
		for	(int x = 0; x < argv.length; ++x) {
			Descriptor d = new Descriptor(argv[x]);
			if (d.isMethod()) {
				System.out.println("Method: " + d);
				Type[] args = d.getArgs();
				for (int xArg = 0; xArg < args.length; ++xArg) {
					System.out.println("  arg " + xArg + ": " + args[xArg] + ", length " + args[xArg].len);
				}
				System.out.println("  return " + d.getReturnType());
			} else {
				System.out.println("Field: " + d);
				if (d.getFieldType() != null)
					System.out.println("  " + d.getFieldType() + ", length " + d.getFieldType().len);
			}
			if (d.parseError())
				System.out.println("  ERROR");
		}
	}
}
