package oracle.aurora.ncomp.tree.c;

import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.CompilerError;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.Statement;

/**
 * A C function: its comment, then "type name(type arg, ...)" and the body, or ";" for a
 * prototype (no body).  Type names print as SourceField prints them (unqualified unless the
 * stream asks for qualified identifiers).  A private function is written with the private
 * modifier keyword, set once for all functions (for C, "static").
 */

public
class FunctionDefinition extends SourceField {
    private static Identifier privateModifier = null;

    public static void setPrivateModifier(Identifier keyword) {
	privateModifier = keyword;
    }

    private boolean volatileArguments = false;

    /**
     * Arguments that a longjmp back into the function (a C try block) must find as they were are
     * declared volatile.
     */
    public void hasVolatileArguments(boolean value) {
	volatileArguments = value;
    }

    public FunctionDefinition(Environment env, ClassDefinition clazz, String doc, int mod,
			      Type type, Identifier name, Identifier argNames[],
			      Identifier exp[], Statement body) {
	super(env, clazz, doc, mod, type, name, argNames, exp, body);
    }

    public void print(SourcePrintStream out) {
	out.indent();
	if (getDocumentation() != null) {
	    new Comment(getDocumentation()).print(out);
	}
	out.indent();
	if (isPrivate() && privateModifier != null) {
	    out.print(privateModifier + " ");
	}
	Type types[] = type.getArgumentTypes();
	Identifier names[] = getArgumentNames();
	boolean abbrev = out.printIdentifiers != SourcePrintStream.QUALIFIED;
	out.print(type.getReturnType().typeString(name.toString(), abbrev, true));
	out.print("(");
	if (types.length == 0) {
	    out.print("void");
	}
	for (int i = 0; i < types.length; i++) {
	    if (i > 0) {
		out.comma();
	    }
	    if (volatileArguments) {
		out.print("volatile ");
	    }
	    out.print(types[i].typeString((i < names.length) ? names[i].toString() : "",
					  abbrev, true));
	}
	out.print(")");
	if (value == null) {
	    out.print(";");
	} else {
	    out.indent();
	    value.print(out);
	}
    }

    public Object clone() {
	try {
	    return super.clone();
	} catch (CloneNotSupportedException e) {
	    throw new CompilerError("clone");
	}
    }
}
