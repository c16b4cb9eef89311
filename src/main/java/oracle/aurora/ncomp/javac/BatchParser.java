package oracle.aurora.ncomp.javac;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import oracle.aurora.ncomp.java.AmbiguousClass;
import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassNotFound;
import oracle.aurora.ncomp.java.CompilerError;
import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Imports;
import oracle.aurora.ncomp.java.ParameterList;
import oracle.aurora.ncomp.java.ScannerInputStream;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.TopLevel;

/**
 * The parser of a compilation unit.  It holds the scanner state (token, pos, ch, idValue) and
 * the state of the unit (package, imports, current class, classes found), and builds the classes
 * through the hooks below, which subclasses refine.  Before each statement, expression (term),
 * member, top-level declaration, type and identifier the grammar first asks the matching
 * ...Extension hook and takes its result when it is not null.
 *
 * The scanner and the grammar themselves are not here yet: scan and the parse methods throw
 * CompilerError.
 */

public
class BatchParser implements Constants {
    /* scanner state */
    protected int token;
    protected int pos;
    protected int ch;
    protected Identifier idValue;
    protected ScannerInputStream in;

    /* compilation unit state */
    protected Environment env;
    protected Environment toplevelEnv;
    protected Identifier pkg;
    protected Imports imports;
    protected SourceClass sourceClass;
    protected Vector classes;
    protected String lastFieldDocComment;

    public BatchParser() {
    }

    /**
     * Start parsing a stream of source in an environment (the one of its file).
     */
    public void initialize(Environment env, InputStream in) throws IOException {
	this.env = env;
	this.toplevelEnv = env;
	this.in = new ScannerInputStream(env, in);
	this.imports = new Imports();
	this.classes = new Vector();
    }

    /**
     * Continue where another parser is: same input, same position, same unit.
     */
    public void initialize(BatchParser orig) throws IOException {
	token = orig.token;
	pos = orig.pos;
	ch = orig.ch;
	idValue = orig.idValue;
	in = orig.in;
	env = orig.env;
	toplevelEnv = orig.toplevelEnv;
	pkg = orig.pkg;
	imports = orig.imports;
	sourceClass = orig.sourceClass;
	classes = orig.classes;
	lastFieldDocComment = orig.lastFieldDocComment;
    }

    public Environment getEnvironment() {
	return env;
    }

    public Imports getImports() {
	return imports;
    }

    public void setImports(Imports imports) {
	this.imports = imports;
    }

    public Identifier getPkg() {
	return pkg;
    }

    public void setPkg(Identifier pkg) {
	this.pkg = pkg;
    }

    /*
     * Scanner.
     */

    /** Read the next token into token, pos and idValue; returns the position of the old one. */
    public int scan() throws IOException {
	throw new CompilerError("scan");
    }

    /** Read the rest of an identifier. */
    protected void scanIdentifier() throws IOException {
	throw new CompilerError("scanIdentifier");
    }

    /** Consume the token t, or report that it is missing. */
    protected void expect(int t) throws SyntaxError, IOException {
	if (token != t) {
	    env.error(pos, "token.expected", opNames[t]);
	    throw new SyntaxError();
	}
	scan();
    }

    /*
     * Grammar.
     */

    public Expression parseExpression() throws SyntaxError, IOException {
	throw new CompilerError("parseExpression");
    }

    public Statement parseStatement() throws SyntaxError, IOException {
	throw new CompilerError("parseStatement");
    }

    public Type parseType() throws SyntaxError, IOException {
	throw new CompilerError("parseType");
    }

    public SourceField parseField() throws SyntaxError, IOException {
	throw new CompilerError("parseField");
    }

    /** A name, qualified when star is set: a.b.c, a.b.* */
    protected Identifier parseIdentifier(boolean star) throws SyntaxError, IOException {
	throw new CompilerError("parseIdentifier");
    }

    public ParameterList parseParameterList() throws SyntaxError, IOException {
	throw new CompilerError("parseParameterList");
    }

    /** One top-level declaration (package, import or class) of the compilation unit. */
    public TopLevel parseTopLevel() {
	throw new CompilerError("parseTopLevel");
    }

    /** The whole compilation unit. */
    public void parseFile() {
	throw new CompilerError("parseFile");
    }

    /** Skip to a point where parsing can go on after a syntax error. */
    protected void recoverFile() throws IOException {
	throw new CompilerError("recoverFile");
    }

    /** Parse a member and add it to the current class. */
    public void parseFieldAdd() throws SyntaxError, IOException {
	addField(parseField());
    }

    /*
     * Extension hooks: a non-null result replaces what the grammar would parse.
     */
    protected Statement parseStatementExtension() throws SyntaxError, IOException {
	return null;
    }

    protected Expression parseExpressionExtension() throws SyntaxError, IOException {
	return null;
    }

    protected FieldDefinition parseFieldExtension() throws SyntaxError, IOException {
	return null;
    }

    protected Object parseTopLevelExtension() throws SyntaxError, IOException {
	return null;
    }

    protected Type parseTypeExtension() throws SyntaxError, IOException {
	return null;
    }

    protected Identifier identifierValueExtension() throws SyntaxError, IOException {
	return null;
    }

    /*
     * Actions.
     */

    protected void packageDeclaration(int where, Identifier nm) {
	pkg = nm;
    }

    protected void importClass(int where, Identifier nm) {
	try {
	    imports.addClass(nm);
	} catch (AmbiguousClass e) {
	    env.error(where, "ambig.class", e.name1, e.name2);
	}
    }

    public void importPackage(int where, Identifier nm) {
	imports.addPackage(nm);
    }

    /**
     * The full name of a class name: through the imports, else the name in this package.
     */
    protected Identifier resolveClass(Identifier nm) {
	try {
	    return imports.resolve(env, nm);
	} catch (AmbiguousClass e) {
	    env.error(pos, "ambig.class", e.name1, e.name2);
	} catch (ClassNotFound e) {
	}
	return nm.isQualified() ? nm : Identifier.lookup(pkg, nm);
    }

    /**
     * A class declaration begins: make its SourceClass, the current class until endClass.
     */
    protected void beginClass(int mod, String doc, int where, Identifier nm,
			      Identifier sup, Identifier impl[]) {
	ClassDeclaration c = beginClassValidateName(mod, nm);
	ClassDeclaration s = beginClassFindSuper(where, sup, c);
	ClassDeclaration i[] = beginClassFindInterfaces(impl);
	sourceClass = new SourceClass(toplevelEnv, mod, c, doc, where, s, i, imports, pkg);
	sourceClass.getClassDeclaration().setDefinition(sourceClass, CS_PARSED);
	env = new Environment(toplevelEnv, sourceClass);
	beginClassAddToCompilationUnit(sourceClass);
    }

    /** The declaration of the class nm of this package; a second definition is an error. */
    protected ClassDeclaration beginClassValidateName(int mod, Identifier nm) {
	ClassDeclaration c = toplevelEnv.getClassDeclaration(Identifier.lookup(pkg, nm));
	if (c.isDefined()) {
	    env.error(pos, "class.multidef", c.getName(), c.getClassDefinition().getSource());
	}
	return c;
    }

    /** The super class: the one named, or java.lang.Object (which has none). */
    protected ClassDeclaration beginClassFindSuper(int where, Identifier sup, ClassDeclaration c) {
	if (sup == null) {
	    return (c.getName() == idJavaLangObject) ? null
		: toplevelEnv.getClassDeclaration(idJavaLangObject);
	}
	return toplevelEnv.getClassDeclaration(resolveClass(sup));
    }

    protected ClassDeclaration[] beginClassFindInterfaces(Identifier impl[]) {
	ClassDeclaration i[] = new ClassDeclaration[(impl == null) ? 0 : impl.length];
	for (int j = 0; j < i.length; j++) {
	    i[j] = toplevelEnv.getClassDeclaration(resolveClass(impl[j]));
	}
	return i;
    }

    protected void beginClassAddToCompilationUnit(SourceClass c) {
	classes.addElement(c);
    }

    /** The class declaration ends: back to the compilation unit. */
    protected void endClass(int where, Identifier nm) {
	sourceClass = null;
	env = toplevelEnv;
    }

    /**
     * Add a member, or each member of a chain of members, to the current class.
     */
    public FieldDefinition addField(FieldDefinition f) {
	FieldDefinition next;
	for (FieldDefinition g = f; g != null; g = next) {
	    next = g.getNextField();
	    sourceClass.add(env, g);
	}
	return f;
    }
}
