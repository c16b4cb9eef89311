package oracle.aurora.ncomp.java;

import java.util.Hashtable;

import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.Syntax;

/**
 * A Java type, named by its class file signature ("I", "Ljava/lang/String;", "[J",
 * "(ILjava/lang/Object;)V").  Types are shared: the same signature always gives the same
 * object.
 */

public
class Type extends Syntax {

    private static Hashtable typeHash = new Hashtable(201);

    protected int typeCode;
    protected String typeSig;

    protected Type(int typeCode, String typeSig) {
	this.typeCode = typeCode;
	this.typeSig = typeSig;
	typeHash.put(typeSig, this);
    }

    public static final Type tVoid	= new Type(TC_VOID, "V");
    public static final Type tBoolean	= new Type(TC_BOOLEAN, "Z");
    public static final Type tByte	= new Type(TC_BYTE, "B");
    public static final Type tChar	= new Type(TC_CHAR, "C");
    public static final Type tShort	= new Type(TC_SHORT, "S");
    public static final Type tInt	= new Type(TC_INT, "I");
    public static final Type tLong	= new Type(TC_LONG, "J");
    public static final Type tFloat	= new Type(TC_FLOAT, "F");
    public static final Type tDouble	= new Type(TC_DOUBLE, "D");
    public static final Type tNull	= new Type(TC_NULL, "*");
    public static final Type tError	= new Type(TC_ERROR, "?");
    public static final Type tObject	= tClass(Constants.idJavaLangObject);
    public static final Type tString	= tClass(Constants.idJavaLangString);

    /**
     * The type with the given signature.
     */
    public static synchronized Type tType(String sig) {
	Type t = (Type)typeHash.get(sig);
	if (t != null) {
	    return t;
	}
	switch (sig.charAt(0)) {
	  case '[':
	    return tArray(tType(sig.substring(1)));
	  case 'L':
	    return tClass(Identifier.lookup(sig.substring(1, sig.length() - 1).replace('/', '.')));
	  case '(': {
	    java.util.Vector args = new java.util.Vector();
	    int i = 1;
	    while (sig.charAt(i) != ')') {
		int j = endOfSignature(sig, i);
		args.addElement(tType(sig.substring(i, j)));
		i = j;
	    }
	    Type argTypes[] = new Type[args.size()];
	    args.copyInto(argTypes);
	    return tMethod(tType(sig.substring(i + 1)), argTypes);
	  }
	}
	throw new CompilerError("invalid type signature: " + sig);
    }

    /* The index just past the field signature that starts at i. */
    private static int endOfSignature(String sig, int i) {
	while (sig.charAt(i) == '[') {
	    i++;
	}
	return (sig.charAt(i) == 'L') ? sig.indexOf(';', i) + 1 : i + 1;
    }

    public static synchronized Type tClass(Identifier className) {
	String sig = "L" + className.toString().replace('.', '/') + ";";
	Type t = (Type)typeHash.get(sig);
	return (t != null) ? t : new ClassType(sig, className);
    }

    public static synchronized Type tArray(Type elem) {
	String sig = "[" + elem.getTypeSignature();
	Type t = (Type)typeHash.get(sig);
	return (t != null) ? t : new ArrayType(sig, elem);
    }

    public static synchronized Type tMethod(Type ret, Type args[]) {
	StringBuffer sig = new StringBuffer("(");
	for (int i = 0; i < args.length; i++) {
	    sig.append(args[i].getTypeSignature());
	}
	sig.append(")").append(ret.getTypeSignature());
	Type t = (Type)typeHash.get(sig.toString());
	return (t != null) ? t : new MethodType(sig.toString(), ret, args);
    }

    public int getTypeCode() {
	return typeCode;
    }

    public boolean isType(int tc) {
	return typeCode == tc;
    }

    public boolean inMask(int tm) {
	return ((1 << typeCode) & tm) != 0;
    }

    public boolean isPrimitive() {
	return typeCode <= TC_DOUBLE;
    }

    public boolean isArrayType() {
	return typeCode == TC_ARRAY;
    }

    public String getTypeSignature() {
	return typeSig;
    }

    /**
     * The offset of this type's load, store or arithmetic opcode from the int form: 0 for int
     * and the narrower types, 1 long, 2 float, 3 double, 4 references.
     */
    public int getTypeCodeOffset() {
	switch (typeCode) {
	  case TC_LONG:		return 1;
	  case TC_FLOAT:	return 2;
	  case TC_DOUBLE:	return 3;
	  case TC_NULL:
	  case TC_ARRAY:
	  case TC_CLASS:	return 4;
	  default:		return 0;
	}
    }

    public Type getElementType() {
	throw new CompilerError("getElementType");
    }

    public Identifier getClassName() {
	throw new CompilerError("getClassName");
    }

    public Type getReturnType() {
	throw new CompilerError("getReturnType");
    }

    public Type[] getArgumentTypes() {
	throw new CompilerError("getArgumentTypes");
    }

    /** The type as written in Java, class names qualified. */
    public String getName() {
	return typeString("", false, true);
    }

    /**
     * The type as written in Java followed by id ("int x", "String[] a"); abbrev leaves class
     * names unqualified, ret includes the return type of a method type.
     */
    public String typeString(String id, boolean abbrev, boolean ret) {
	String s = typeNames[typeCode];
	return (id.length() > 0) ? s + " " + id : s;
    }

    private static final String typeNames[] = {
	"boolean", "byte", "char", "short", "int", "long", "float", "double",
	"null", "array", "class", "void", "method", "<error>"
    };

    public void print(SourcePrintStream out) {
	out.print(typeString("", out.printIdentifiers != SourcePrintStream.QUALIFIED, true));
    }

    /** Reified form: Type.tType("signature"). */
    public Expression constructor() {
	return new MethodExpression(0, new IdentifierExpression(0, Constants.idType),
				    Constants.idTType,
				    new Expression[] { Syntax.make(typeSig) });
    }
}
