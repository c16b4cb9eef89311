package oracle.aurora.ncomp.java;

import java.util.Hashtable;

import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.Syntax;

/**
 * A name.  Names made by lookup are interned, so two lookups of the same string give the same
 * object and identifiers compare with ==.  A name with dots is qualified: getQualifier gives the
 * part before the last dot and getName the part after it.  A keyword's identifier knows its
 * token.  Subclasses (closure variables, glued names) are made with the constructor and are not
 * interned.
 */

public
class Identifier extends Syntax {

    private static Hashtable hash = new Hashtable(3001, 0.5f);

    /** Number of lookups made so far. */
    public static int lookupCount = 0;

    /** The text of the name. */
    protected String name;

    /** The token this name scans as: IDENT, or the keyword's token. */
    private int type = IDENT;

    protected Identifier(String name) {
	this.name = name;
    }

    /**
     * The interned identifier of a string.
     */
    public static synchronized Identifier lookup(String s) {
	lookupCount++;
	Identifier id = (Identifier)hash.get(s);
	if (id == null) {
	    hash.put(s, id = new Identifier(s));
	}
	return id;
    }

    /** The interned identifier with the name of id. */
    public static Identifier lookup(Identifier id) {
	return lookup(id.toString());
    }

    /**
     * The interned identifier q.n; with no qualifier (null or the empty name) just n.
     */
    public static Identifier lookup(Identifier q, Identifier n) {
	if (q == null || q.toString().length() == 0) {
	    return lookup(n.toString());
	}
	return lookup(q + "." + n);
    }

    /** The table of all interned identifiers, keyed by their string. */
    public static Hashtable getDictionary() {
	return hash;
    }

    /** The token this identifier scans as. */
    public int getType() {
	return type;
    }

    /** Is this a name with dots? */
    public boolean isQualified() {
	return name.indexOf('.') >= 0;
    }

    /** The part after the last dot; the identifier itself when it has no dot. */
    public Identifier getName() {
	int i = name.lastIndexOf('.');
	return (i < 0) ? this : lookup(name.substring(i + 1));
    }

    /** The part before the last dot; the empty name when it has no dot. */
    public Identifier getQualifier() {
	int i = name.lastIndexOf('.');
	return (i < 0) ? Constants.idNil : lookup(name.substring(0, i));
    }

    /**
     * A name that was not interned (a closure variable, a glued name) stands for itself and is
     * not resolved against the imports.
     */
    public boolean isSelfResolvable() {
	return hash.get(name) != this;
    }

    public String toString() {
	return name;
    }

    public void print(SourcePrintStream out) {
	out.print(name);
    }

    /**
     * Reified form: Identifier.lookup("name"), or Identifier.lookup(qualifier, name) for a
     * qualified name.
     */
    public Expression constructor() {
	return new MethodExpression(0, new IdentifierExpression(0, Constants.idIdentifier),
				    Constants.idLookup, constructorArgs());
    }

    public Expression[] constructorArgs() {
	if (isQualified()) {
	    return new Expression[] { getQualifier().constructor(), getName().constructor() };
	}
	return new Expression[] { Syntax.make(name) };
    }

    private static void keyword(String s, int token) {
	lookup(s).type = token;
    }

    static {
	String words[] = {
	    "byte", "char", "short", "int", "long", "float", "double", "void", "boolean",
	    "true", "false", "this", "super", "null",
	    "if", "else", "for", "while", "do", "switch", "case", "default", "break", "continue",
	    "return", "try", "catch", "finally", "throw",
	    "import", "class", "extends", "implements", "interface", "package",
	    "private", "public", "protected", "const", "static", "transient", "synchronized",
	    "native", "final", "volatile", "abstract", "throws", "instanceof", "new"
	};
	int tokens[] = {
	    BYTE, CHAR, SHORT, INT, LONG, FLOAT, DOUBLE, VOID, BOOLEAN,
	    TRUE, FALSE, THIS, SUPER, NULL,
	    IF, ELSE, FOR, WHILE, DO, SWITCH, CASE, DEFAULT, BREAK, CONTINUE,
	    RETURN, TRY, CATCH, FINALLY, THROW,
	    IMPORT, CLASS, EXTENDS, IMPLEMENTS, INTERFACE, PACKAGE,
	    PRIVATE, PUBLIC, PROTECTED, CONST, STATIC, TRANSIENT, SYNCHRONIZED,
	    NATIVE, FINAL, VOLATILE, ABSTRACT, THROWS, INSTANCEOF, NEW
	};
	for (int i = 0; i < words.length; i++) {
	    keyword(words[i], tokens[i]);
	}
    }
}
