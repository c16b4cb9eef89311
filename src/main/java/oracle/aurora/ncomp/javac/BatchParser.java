package oracle.aurora.ncomp.javac;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import oracle.aurora.ncomp.java.AmbiguousClass;
import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassNotFound;
import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Imports;
import oracle.aurora.ncomp.java.ParameterList;
import oracle.aurora.ncomp.java.ScannerInputStream;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.tree.AddExpression;
import oracle.aurora.ncomp.tree.AndExpression;
import oracle.aurora.ncomp.tree.ArrayAccessExpression;
import oracle.aurora.ncomp.tree.ArrayExpression;
import oracle.aurora.ncomp.tree.AssignAddExpression;
import oracle.aurora.ncomp.tree.AssignBitAndExpression;
import oracle.aurora.ncomp.tree.AssignBitOrExpression;
import oracle.aurora.ncomp.tree.AssignBitXorExpression;
import oracle.aurora.ncomp.tree.AssignDivideExpression;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.AssignMultiplyExpression;
import oracle.aurora.ncomp.tree.AssignRemainderExpression;
import oracle.aurora.ncomp.tree.AssignShiftLeftExpression;
import oracle.aurora.ncomp.tree.AssignShiftRightExpression;
import oracle.aurora.ncomp.tree.AssignSubtractExpression;
import oracle.aurora.ncomp.tree.AssignUnsignedShiftRightExpression;
import oracle.aurora.ncomp.tree.BitAndExpression;
import oracle.aurora.ncomp.tree.BitNotExpression;
import oracle.aurora.ncomp.tree.BitOrExpression;
import oracle.aurora.ncomp.tree.BitXorExpression;
import oracle.aurora.ncomp.tree.BooleanExpression;
import oracle.aurora.ncomp.tree.BreakStatement;
import oracle.aurora.ncomp.tree.CaseStatement;
import oracle.aurora.ncomp.tree.CastExpression;
import oracle.aurora.ncomp.tree.CatchStatement;
import oracle.aurora.ncomp.tree.CharExpression;
import oracle.aurora.ncomp.tree.CommaExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.ConditionalExpression;
import oracle.aurora.ncomp.tree.ContinueStatement;
import oracle.aurora.ncomp.tree.DeclarationStatement;
import oracle.aurora.ncomp.tree.DivideExpression;
import oracle.aurora.ncomp.tree.DoStatement;
import oracle.aurora.ncomp.tree.DoubleExpression;
import oracle.aurora.ncomp.tree.EqualExpression;
import oracle.aurora.ncomp.tree.ExprExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.FieldExpression;
import oracle.aurora.ncomp.tree.FinallyStatement;
import oracle.aurora.ncomp.tree.FloatExpression;
import oracle.aurora.ncomp.tree.ForStatement;
import oracle.aurora.ncomp.tree.GreaterExpression;
import oracle.aurora.ncomp.tree.GreaterOrEqualExpression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IfStatement;
import oracle.aurora.ncomp.tree.InstanceOfExpression;
import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.LessExpression;
import oracle.aurora.ncomp.tree.LessOrEqualExpression;
import oracle.aurora.ncomp.tree.LongExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.MultiplyExpression;
import oracle.aurora.ncomp.tree.NegativeExpression;
import oracle.aurora.ncomp.tree.NewArrayExpression;
import oracle.aurora.ncomp.tree.NewInstanceExpression;
import oracle.aurora.ncomp.tree.Node;
import oracle.aurora.ncomp.tree.NotEqualExpression;
import oracle.aurora.ncomp.tree.NotExpression;
import oracle.aurora.ncomp.tree.NullExpression;
import oracle.aurora.ncomp.tree.OrExpression;
import oracle.aurora.ncomp.tree.PositiveExpression;
import oracle.aurora.ncomp.tree.PostDecExpression;
import oracle.aurora.ncomp.tree.PostIncExpression;
import oracle.aurora.ncomp.tree.PreDecExpression;
import oracle.aurora.ncomp.tree.PreIncExpression;
import oracle.aurora.ncomp.tree.RemainderExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;
import oracle.aurora.ncomp.tree.ShiftLeftExpression;
import oracle.aurora.ncomp.tree.ShiftRightExpression;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.StringExpression;
import oracle.aurora.ncomp.tree.SubtractExpression;
import oracle.aurora.ncomp.tree.SuperExpression;
import oracle.aurora.ncomp.tree.SwitchStatement;
import oracle.aurora.ncomp.tree.SynchronizedStatement;
import oracle.aurora.ncomp.tree.ThisExpression;
import oracle.aurora.ncomp.tree.ThrowStatement;
import oracle.aurora.ncomp.tree.TopLevel;
import oracle.aurora.ncomp.tree.TryStatement;
import oracle.aurora.ncomp.tree.TypeExpression;
import oracle.aurora.ncomp.tree.UnsignedShiftRightExpression;
import oracle.aurora.ncomp.tree.WhileStatement;

/**
 * The parser of a compilation unit.  It holds the scanner state (token, pos, ch, idValue) and
 * the state of the unit (package, imports, current class, classes found), and builds the classes
 * through the hooks below, which subclasses refine.  Before each statement, expression (term),
 * member, top-level declaration, type and identifier the grammar first asks the matching
 * ...Extension hook and takes its result when it is not null.
 *
 * Syntax errors are reported through the environment, which counts them; the parse method
 * that found one throws SyntaxError, and the enclosing statement, member or top-level parse
 * skips ahead to where it can go on.
 */

public
class BatchParser implements Constants {
    /* scanner state */
    protected int token;
    protected int pos;
    protected int ch;
    protected Identifier idValue;
    protected ScannerInputStream in;

    /* the value of a literal token, and the documentation comment before the token */
    protected int intValue;
    protected long longValue;
    protected float floatValue;
    protected double doubleValue;
    protected char charValue;
    protected String stringValue;
    protected String docComment;
    private boolean decimalMinValue;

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
     * Start parsing a stream of source in an environment (the one of its file); with none, in
     * an environment of its own, which reports the errors.  The first token is read.
     */
    public void initialize(Environment env, InputStream in) throws IOException {
	if (env == null) {
	    env = new Environment();
	}
	this.env = env;
	this.toplevelEnv = env;
	this.in = new ScannerInputStream(env, in);
	this.imports = new Imports();
	this.classes = new Vector();
	ch = this.in.read();
	scan();
    }

    /**
     * Continue where another parser is: same input, same position, same unit.
     */
    public void initialize(BatchParser orig) throws IOException {
	token = orig.token;
	pos = orig.pos;
	ch = orig.ch;
	idValue = orig.idValue;
	intValue = orig.intValue;
	longValue = orig.longValue;
	floatValue = orig.floatValue;
	doubleValue = orig.doubleValue;
	charValue = orig.charValue;
	stringValue = orig.stringValue;
	decimalMinValue = orig.decimalMinValue;
	docComment = orig.docComment;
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

    /**
     * Read the next token into token, pos and, for a literal or an identifier, its value;
     * returns the position of the token it replaces.  A documentation comment just before the
     * new token is kept in docComment.  Errors in the input are reported and skipped.
     */
    public int scan() throws IOException {
	int oldPos = pos;
	docComment = null;
	while (true) {
	    pos = in.getPos();
	    switch (ch) {
	      case -1:
		token = EOF;
		return oldPos;
	      case ' ': case '\t': case '\n': case '\f':
		ch = in.read();
		continue;
	      case '/':
		ch = in.read();
		if (ch == '/') {
		    while (ch != '\n' && ch != -1) {
			ch = in.read();
		    }
		    continue;
		}
		if (ch == '*') {
		    ch = in.read();
		    String doc = scanComment();
		    if (doc != null) {
			docComment = doc;
		    }
		    continue;
		}
		token = select('=', ASGDIV, DIV);
		return oldPos;
	      case '=':
		ch = in.read();
		token = select('=', EQ, ASSIGN);
		return oldPos;
	      case '!':
		ch = in.read();
		token = select('=', NE, NOT);
		return oldPos;
	      case '*':
		ch = in.read();
		token = select('=', ASGMUL, MUL);
		return oldPos;
	      case '%':
		ch = in.read();
		token = select('=', ASGREM, REM);
		return oldPos;
	      case '^':
		ch = in.read();
		token = select('=', ASGBITXOR, BITXOR);
		return oldPos;
	      case '+':
		ch = in.read();
		token = (ch == '+') ? select('+', INC, ADD) : select('=', ASGADD, ADD);
		return oldPos;
	      case '-':
		ch = in.read();
		token = (ch == '-') ? select('-', DEC, SUB) : select('=', ASGSUB, SUB);
		return oldPos;
	      case '&':
		ch = in.read();
		token = (ch == '&') ? select('&', AND, BITAND) : select('=', ASGBITAND, BITAND);
		return oldPos;
	      case '|':
		ch = in.read();
		token = (ch == '|') ? select('|', OR, BITOR) : select('=', ASGBITOR, BITOR);
		return oldPos;
	      case '<':
		ch = in.read();
		token = (select('<', LSHIFT, LT) == LSHIFT) ? select('=', ASGLSHIFT, LSHIFT)
		    : select('=', LE, LT);
		return oldPos;
	      case '>':
		ch = in.read();
		if (select('>', RSHIFT, GT) == GT) {
		    token = select('=', GE, GT);
		} else if (select('>', URSHIFT, RSHIFT) == RSHIFT) {
		    token = select('=', ASGRSHIFT, RSHIFT);
		} else {
		    token = select('=', ASGURSHIFT, URSHIFT);
		}
		return oldPos;
	      case '~':	return punctuation(BITNOT, oldPos);
	      case '?':	return punctuation(QUESTIONMARK, oldPos);
	      case ':':	return punctuation(COLON, oldPos);
	      case ';':	return punctuation(SEMICOLON, oldPos);
	      case ',':	return punctuation(COMMA, oldPos);
	      case '(':	return punctuation(LPAREN, oldPos);
	      case ')':	return punctuation(RPAREN, oldPos);
	      case '[':	return punctuation(LSQBRACKET, oldPos);
	      case ']':	return punctuation(RSQBRACKET, oldPos);
	      case '{':	return punctuation(LBRACE, oldPos);
	      case '}':	return punctuation(RBRACE, oldPos);
	      case '.':
		ch = in.read();
		if ('0' <= ch && ch <= '9') {
		    scanReal(new StringBuffer("."));
		} else {
		    token = FIELD;
		}
		return oldPos;
	      case '0': case '1': case '2': case '3': case '4':
	      case '5': case '6': case '7': case '8': case '9':
		scanNumber();
		return oldPos;
	      case '\'':
		scanCharacter();
		return oldPos;
	      case '"':
		scanString();
		return oldPos;
	      default:
		if (Character.isJavaIdentifierStart((char)ch)) {
		    scanIdentifier();
		    return oldPos;
		}
		env.error(pos, "funny.char");
		ch = in.read();
	    }
	}
    }

    /* The token a character makes on its own. */
    private int punctuation(int t, int oldPos) throws IOException {
	ch = in.read();
	token = t;
	return oldPos;
    }

    /* When the next character is c, consume it and give ifc, else give otherwise. */
    private int select(int c, int ifc, int otherwise) throws IOException {
	if (ch == c) {
	    ch = in.read();
	    return ifc;
	}
	return otherwise;
    }

    /**
     * Read an identifier, ch being its first character: idValue is its name, token its
     * keyword's token or IDENT.  ch is left at the character after it.
     */
    protected void scanIdentifier() throws IOException {
	StringBuffer buf = new StringBuffer();
	while (ch >= 0 && Character.isJavaIdentifierPart((char)ch)) {
	    buf.append((char)ch);
	    ch = in.read();
	}
	idValue = Identifier.lookup(buf.toString());
	token = idValue.getType();
    }

    /*
     * The rest of a comment after its opening; the text of a documentation comment (one that
     * opens with another '*'), else null.  In the text every line after the first loses its
     * leading blanks, a '*' and the blank after it.
     */
    private String scanComment() throws IOException {
	boolean doc = (ch == '*');
	StringBuffer buf = new StringBuffer();
	if (doc) {
	    ch = in.read();
	    if (ch == '/') {
		ch = in.read();
		return null;
	    }
	}
	while (true) {
	    if (ch == -1) {
		env.error(pos, "eof.in.comment");
		return null;
	    }
	    if (ch == '*') {
		ch = in.read();
		if (ch == '/') {
		    ch = in.read();
		    break;
		}
		buf.append('*');
	    } else {
		buf.append((char)ch);
		ch = in.read();
	    }
	}
	if (!doc) {
	    return null;
	}
	String s = buf.toString();
	StringBuffer text = new StringBuffer();
	for (int i = 0, j; i <= s.length(); i = j + 1) {
	    j = s.indexOf('\n', i);
	    if (j < 0) {
		j = s.length();
	    }
	    int k = i;
	    if (i > 0) {
		text.append('\n');
		while (k < j && (s.charAt(k) == ' ' || s.charAt(k) == '\t')) {
		    k++;
		}
		if (k < j && s.charAt(k) == '*') {
		    k++;
		    if (k < j && s.charAt(k) == ' ') {
			k++;
		    }
		}
	    }
	    text.append(s.substring(k, j));
	}
	int end = text.length();
	while (end > 0 && (text.charAt(end - 1) == ' ' || text.charAt(end - 1) == '\t')) {
	    end--;
	}
	return text.toString().substring(0, end);
    }

    /* An integer literal, or the start of a floating point one. */
    private void scanNumber() throws IOException {
	StringBuffer buf = new StringBuffer();
	int radix = 10;
	if (ch == '0') {
	    ch = in.read();
	    if (ch == 'x' || ch == 'X') {
		radix = 16;
		ch = in.read();
		while (Character.digit((char)ch, 16) >= 0) {
		    buf.append((char)ch);
		    ch = in.read();
		}
	    } else {
		radix = 8;
		buf.append('0');
	    }
	}
	if (radix != 16) {
	    while ('0' <= ch && ch <= '9') {
		buf.append((char)ch);
		ch = in.read();
	    }
	    if (ch == '.' || ch == 'e' || ch == 'E' || ch == 'f' || ch == 'F'
		|| ch == 'd' || ch == 'D') {
		scanReal(buf);
		return;
	    }
	}
	boolean isLong = (ch == 'l' || ch == 'L');
	if (isLong) {
	    ch = in.read();
	}
	long v = 0;
	try {
	    v = Long.parseUnsignedLong(buf.toString(), radix);
	} catch (NumberFormatException e) {
	    env.error(pos, (radix == 8) ? "invalid.octal.number"
		      : (buf.length() == 0) ? "invalid.number" : "overflow");
	}
	if (isLong) {
	    if (radix == 10 && v < 0 && v != Long.MIN_VALUE) {
		env.error(pos, "overflow");
	    }
	    decimalMinValue = (radix == 10 && v == Long.MIN_VALUE);
	    longValue = v;
	    token = LONGVAL;
	} else {
	    if ((radix == 10) ? (v < 0 || v > 0x80000000L) : ((v >>> 32) != 0)) {
		env.error(pos, "overflow");
	    }
	    decimalMinValue = (radix == 10 && v == 0x80000000L);
	    intValue = (int)v;
	    token = INTVAL;
	}
    }

    /* A floating point literal, from its digits so far in buf. */
    private void scanReal(StringBuffer buf) throws IOException {
	if (ch == '.') {
	    buf.append('.');
	    ch = in.read();
	}
	while ('0' <= ch && ch <= '9') {
	    buf.append((char)ch);
	    ch = in.read();
	}
	if (ch == 'e' || ch == 'E') {
	    buf.append('e');
	    ch = in.read();
	    if (ch == '+' || ch == '-') {
		buf.append((char)ch);
		ch = in.read();
	    }
	    while ('0' <= ch && ch <= '9') {
		buf.append((char)ch);
		ch = in.read();
	    }
	}
	boolean isFloat = (ch == 'f' || ch == 'F');
	if (isFloat || ch == 'd' || ch == 'D') {
	    ch = in.read();
	}
	try {
	    if (isFloat) {
		floatValue = Float.valueOf(buf.toString()).floatValue();
		token = FLOATVAL;
		if (Float.isInfinite(floatValue)) {
		    env.error(pos, "overflow");
		}
	    } else {
		doubleValue = Double.valueOf(buf.toString()).doubleValue();
		token = DOUBLEVAL;
		if (Double.isInfinite(doubleValue)) {
		    env.error(pos, "overflow");
		}
	    }
	} catch (NumberFormatException e) {
	    env.error(pos, "float.format");
	    doubleValue = 0;
	    token = DOUBLEVAL;
	}
    }

    /* A character literal. */
    private void scanCharacter() throws IOException {
	token = CHARVAL;
	charValue = 0;
	ch = in.read();
	if (ch == '\'' || ch == '\n' || ch == -1) {
	    env.error(pos, "invalid.char.constant");
	    if (ch == '\'') {
		ch = in.read();
	    }
	    return;
	}
	if (ch == '\\') {
	    charValue = scanEscapeChar();
	} else {
	    charValue = (char)ch;
	    ch = in.read();
	}
	if (ch == '\'') {
	    ch = in.read();
	} else {
	    env.error(pos, "invalid.char.constant");
	}
    }

    /* A string literal; an unterminated one ends at the end of its line. */
    private void scanString() throws IOException {
	StringBuffer buf = new StringBuffer();
	ch = in.read();
	while (ch != '"') {
	    if (ch == -1 || ch == '\n') {
		env.error(pos, (ch == -1) ? "eof.in.string" : "newline.in.string");
		break;
	    }
	    if (ch == '\\') {
		buf.append(scanEscapeChar());
	    } else {
		buf.append((char)ch);
		ch = in.read();
	    }
	}
	if (ch == '"') {
	    ch = in.read();
	}
	stringValue = buf.toString();
	token = STRINGVAL;
    }

    /* The character an escape sequence stands for, ch being its backslash. */
    private char scanEscapeChar() throws IOException {
	ch = in.read();
	int c;
	switch (ch) {
	  case 'b':  c = '\b'; break;
	  case 't':  c = '\t'; break;
	  case 'n':  c = '\n'; break;
	  case 'f':  c = '\f'; break;
	  case 'r':  c = '\r'; break;
	  case '"':  c = '"'; break;
	  case '\'': c = '\''; break;
	  case '\\': c = '\\'; break;
	  case 'u':
	    while (ch == 'u') {
		ch = in.read();
	    }
	    c = 0;
	    for (int i = 0; i < 4; i++, ch = in.read()) {
		int d = Character.digit((char)ch, 16);
		if (d < 0) {
		    env.error(pos, "invalid.escape.char");
		    return (char)c;
		}
		c = (c << 4) | d;
	    }
	    return (char)c;
	  default:
	    if ('0' <= ch && ch <= '7') {
		int max = (ch <= '3') ? 3 : 2;
		c = 0;
		for (int i = 0; i < max && '0' <= ch && ch <= '7'; i++, ch = in.read()) {
		    c = (c << 3) | (ch - '0');
		}
		return (char)c;
	    }
	    env.error(pos, "invalid.escape.char");
	    if (ch == '\n' || ch == -1) {
		return '\\';
	    }
	    c = ch;
	}
	ch = in.read();
	return (char)c;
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

    /**
     * An expression: terms joined by binary operators, each binding as tightly as opPrecedence
     * says; assignments and ?: group to the right, the others to the left.
     */
    public Expression parseExpression() throws SyntaxError, IOException {
	return parseBinary(opPrecedence[ASSIGN]);
    }

    /* Terms joined by the operators that bind at least as tightly as level. */
    private Expression parseBinary(int level) throws SyntaxError, IOException {
	Expression e = parseTerm();
	while (true) {
	    int op = (token == QUESTIONMARK) ? COND : token;
	    if (op < ASSIGN || op > MUL || opPrecedence[op] < level) {
		return e;
	    }
	    int p = scan();
	    if (op == COND) {
		Expression t = parseExpression();
		expect(COLON);
		e = new ConditionalExpression(p, e, t, parseBinary(opPrecedence[COND]));
	    } else if (op == INSTANCEOF) {
		e = new InstanceOfExpression(p, e, parseTerm());
	    } else {
		Expression r = parseBinary(opPrecedence[op] + ((op <= ASGBITXOR) ? 0 : 1));
		e = makeBinary(op, p, e, r);
	    }
	}
    }

    /* The node of a binary operator. */
    private static Expression makeBinary(int op, int p, Expression l, Expression r) {
	switch (op) {
	  case ASSIGN:		return new AssignExpression(p, l, r);
	  case ASGMUL:		return new AssignMultiplyExpression(p, l, r);
	  case ASGDIV:		return new AssignDivideExpression(p, l, r);
	  case ASGREM:		return new AssignRemainderExpression(p, l, r);
	  case ASGADD:		return new AssignAddExpression(p, l, r);
	  case ASGSUB:		return new AssignSubtractExpression(p, l, r);
	  case ASGLSHIFT:	return new AssignShiftLeftExpression(p, l, r);
	  case ASGRSHIFT:	return new AssignShiftRightExpression(p, l, r);
	  case ASGURSHIFT:	return new AssignUnsignedShiftRightExpression(p, l, r);
	  case ASGBITAND:	return new AssignBitAndExpression(p, l, r);
	  case ASGBITOR:	return new AssignBitOrExpression(p, l, r);
	  case ASGBITXOR:	return new AssignBitXorExpression(p, l, r);
	  case OR:		return new OrExpression(p, l, r);
	  case AND:		return new AndExpression(p, l, r);
	  case BITOR:		return new BitOrExpression(p, l, r);
	  case BITXOR:		return new BitXorExpression(p, l, r);
	  case BITAND:		return new BitAndExpression(p, l, r);
	  case NE:		return new NotEqualExpression(p, l, r);
	  case EQ:		return new EqualExpression(p, l, r);
	  case GE:		return new GreaterOrEqualExpression(p, l, r);
	  case GT:		return new GreaterExpression(p, l, r);
	  case LE:		return new LessOrEqualExpression(p, l, r);
	  case LT:		return new LessExpression(p, l, r);
	  case LSHIFT:		return new ShiftLeftExpression(p, l, r);
	  case RSHIFT:		return new ShiftRightExpression(p, l, r);
	  case URSHIFT:		return new UnsignedShiftRightExpression(p, l, r);
	  case ADD:		return new AddExpression(p, l, r);
	  case SUB:		return new SubtractExpression(p, l, r);
	  case DIV:		return new DivideExpression(p, l, r);
	  case REM:		return new RemainderExpression(p, l, r);
	  default:		return new MultiplyExpression(p, l, r);
	}
    }

    /**
     * A term: a prefix operator and its term, a cast, or a primary with its postfix operators.
     * The expression extension is asked first.
     */
    protected Expression parseTerm() throws SyntaxError, IOException {
	Expression e = parseExpressionExtension();
	if (e != null) {
	    return parsePostfix(e);
	}
	int p = pos;
	switch (token) {
	  case ADD:
	    scan();
	    return new PositiveExpression(p, parseTerm());
	  case SUB:
	    scan();
	    if (token == INTVAL) {
		int v = intValue;
		scan();
		return new IntExpression(p, -v);
	    }
	    if (token == LONGVAL) {
		long v = longValue;
		scan();
		return new LongExpression(p, -v);
	    }
	    return new NegativeExpression(p, parseTerm());
	  case INC:
	    scan();
	    return new PreIncExpression(p, parseTerm());
	  case DEC:
	    scan();
	    return new PreDecExpression(p, parseTerm());
	  case NOT:
	    scan();
	    return new NotExpression(p, parseTerm());
	  case BITNOT:
	    scan();
	    return new BitNotExpression(p, parseTerm());
	  case LPAREN: {
	    scan();
	    e = parseExpression();
	    expect(RPAREN);
	    // (type) term; (name) term when the term can't continue an expression
	    boolean type = (e.getOp() == TYPE)
		|| (e.getOp() == ARRAYACCESS && ((ArrayAccessExpression)e).getIndex() == null);
	    boolean name = (e.getOp() == IDENT || e.getOp() == FIELD);
	    if (type || (name && startsOperand(token))) {
		return new CastExpression(p, e, parseTerm());
	    }
	    return parsePostfix(new ExprExpression(p, e));
	  }
	}
	return parsePostfix(parsePrimary());
    }

    /* Can a term start with t, other than with a sign? */
    private static boolean startsOperand(int t) {
	switch (t) {
	  case IDENT: case INTVAL: case LONGVAL: case FLOATVAL: case DOUBLEVAL: case CHARVAL:
	  case STRINGVAL: case LPAREN: case THIS: case SUPER: case NULL: case TRUE: case FALSE:
	  case NEW: case NOT: case BITNOT:
	    return true;
	}
	return false;
    }

    /* A name, literal, this, super, primitive type or new. */
    private Expression parsePrimary() throws SyntaxError, IOException {
	int p = pos;
	Type t = primitiveType(token);
	if (t != null) {
	    scan();
	    return new TypeExpression(p, t);
	}
	switch (token) {
	  case IDENT: {
	    Expression e = parseName(p);
	    if (e.getOp() == IDENT && token == LPAREN) {
		return new MethodExpression(p, null, ((IdentifierExpression)e).getId(),
					    parseArguments());
	    }
	    return e;
	  }
	  case INTVAL: {
	    int v = intValue;
	    if (decimalMinValue) {
		env.error(p, "overflow");
	    }
	    scan();
	    return new IntExpression(p, v);
	  }
	  case LONGVAL: {
	    long v = longValue;
	    if (decimalMinValue) {
		env.error(p, "overflow");
	    }
	    scan();
	    return new LongExpression(p, v);
	  }
	  case FLOATVAL: {
	    float v = floatValue;
	    scan();
	    return new FloatExpression(p, v);
	  }
	  case DOUBLEVAL: {
	    double v = doubleValue;
	    scan();
	    return new DoubleExpression(p, v);
	  }
	  case CHARVAL: {
	    char v = charValue;
	    scan();
	    return new CharExpression(p, v);
	  }
	  case STRINGVAL: {
	    String v = stringValue;
	    scan();
	    return new StringExpression(p, v);
	  }
	  case TRUE:
	  case FALSE: {
	    boolean v = (token == TRUE);
	    scan();
	    return new BooleanExpression(p, v);
	  }
	  case NULL:
	    scan();
	    return new NullExpression(p);
	  case THIS:
	    scan();
	    return (token == LPAREN) ? (Expression)new MethodExpression(p, null, idThis, parseArguments())
		: new ThisExpression(p);
	  case SUPER:
	    scan();
	    return (token == LPAREN) ? (Expression)new MethodExpression(p, null, idSuper, parseArguments())
		: new SuperExpression(p);
	  case NEW:
	    return parseNew();
	}
	env.error(p, "missing.term");
	throw new SyntaxError();
    }

    /* An IDENT as an expression: the type extension's type, or the name. */
    private Expression parseName(int p) throws SyntaxError, IOException {
	Type t = parseTypeExtension();
	if (t != null) {
	    return new TypeExpression(p, t);
	}
	return new IdentifierExpression(p, parseName());
    }

    /*
     * new C(args), new T[d1]...[], new T[]...{initial elements}
     */
    private Expression parseNew() throws SyntaxError, IOException {
	int p = scan();
	int tp = pos;
	Expression type;
	Type t = primitiveType(token);
	if (t != null) {
	    scan();
	    type = new TypeExpression(tp, t);
	} else {
	    if (token != IDENT) {
		env.error(pos, "identifier.expected");
		throw new SyntaxError();
	    }
	    type = parseName(tp);
	    while (token == FIELD) {
		int fp = scan();
		type = new FieldExpression(fp, type, parseName());
	    }
	    if (token != LSQBRACKET) {
		return new NewInstanceExpression(p, type, parseArguments());
	    }
	}
	Vector dims = new Vector();
	do {
	    scan();
	    if (token == RSQBRACKET) {
		dims.addElement(null);
	    } else {
		dims.addElement(parseExpression());
	    }
	    expect(RSQBRACKET);
	} while (token == LSQBRACKET);
	if (token == LBRACE && dims.lastElement() == null) {
	    dims.setElementAt(parseArrayInitializer(), dims.size() - 1);
	}
	return new NewArrayExpression(p, type, expressions(dims));
    }

    /* The operators after a term: .name, .name(args), [index], [], ++ and --. */
    private Expression parsePostfix(Expression e) throws SyntaxError, IOException {
	while (true) {
	    int p = pos;
	    switch (token) {
	      case FIELD: {
		scan();
		Identifier id = parseName();
		e = (token == LPAREN) ? (Expression)new MethodExpression(p, e, id, parseArguments())
		    : new FieldExpression(p, e, id);
		break;
	      }
	      case LSQBRACKET:
		scan();
		if (token == RSQBRACKET) {
		    scan();
		    e = new ArrayAccessExpression(p, e, null);
		} else {
		    Expression index = parseExpression();
		    expect(RSQBRACKET);
		    e = new ArrayAccessExpression(p, e, index);
		}
		break;
	      case INC:
		scan();
		e = new PostIncExpression(p, e);
		break;
	      case DEC:
		scan();
		e = new PostDecExpression(p, e);
		break;
	      default:
		return e;
	    }
	}
    }

    /* (e1, e2, ...) */
    private Expression[] parseArguments() throws SyntaxError, IOException {
	Vector v = new Vector();
	expect(LPAREN);
	if (token != RPAREN) {
	    v.addElement(parseExpression());
	    while (token == COMMA) {
		scan();
		v.addElement(parseExpression());
	    }
	}
	expect(RPAREN);
	return expressions(v);
    }

    /* e1, e2, ... as comma expressions, e1 being parsed. */
    private Expression parseExpressionList(Expression e) throws SyntaxError, IOException {
	while (token == COMMA) {
	    int p = scan();
	    e = new CommaExpression(p, e, parseExpression());
	}
	return e;
    }

    /* The initial value of a variable: an expression or {elements}. */
    private Expression parseVariableInitializer() throws SyntaxError, IOException {
	return (token == LBRACE) ? parseArrayInitializer() : parseExpression();
    }

    /* {e1, e2, ...}, a last comma allowed. */
    private Expression parseArrayInitializer() throws SyntaxError, IOException {
	int p = pos;
	Vector v = new Vector();
	expect(LBRACE);
	while (token != RBRACE) {
	    v.addElement(parseVariableInitializer());
	    if (token != COMMA) {
		break;
	    }
	    scan();
	}
	expect(RBRACE);
	return new ArrayExpression(p, expressions(v));
    }

    /* "(e)" of if, while, switch and synchronized */
    private Expression parseCondition() throws SyntaxError, IOException {
	expect(LPAREN);
	Expression e = parseExpression();
	expect(RPAREN);
	return e;
    }

    /**
     * A statement.  The statement extension is asked first.  An expression followed by a name
     * is the type of a declaration (which may start with final); a name followed by ':' labels
     * the statement after it.
     */
    public Statement parseStatement() throws SyntaxError, IOException {
	Statement s = parseStatementExtension();
	if (s != null) {
	    return s;
	}
	int p = pos;
	switch (token) {
	  case LBRACE:
	    return parseBlockStatement();
	  case SEMICOLON:
	    scan();
	    return new ExpressionStatement(p, null);
	  case IF: {
	    scan();
	    Expression cond = parseCondition();
	    Statement ifTrue = parseStatement();
	    Statement ifFalse = null;
	    if (token == ELSE) {
		scan();
		ifFalse = parseStatement();
	    }
	    return new IfStatement(p, cond, ifTrue, ifFalse);
	  }
	  case WHILE: {
	    scan();
	    Expression cond = parseCondition();
	    return new WhileStatement(p, cond, parseStatement());
	  }
	  case DO: {
	    scan();
	    Statement body = parseStatement();
	    expect(WHILE);
	    Expression cond = parseCondition();
	    expect(SEMICOLON);
	    return new DoStatement(p, body, cond);
	  }
	  case FOR: {
	    scan();
	    expect(LPAREN);
	    Statement init = null;
	    if (token == SEMICOLON) {
		scan();
	    } else {
		int ip = pos;
		Expression e = parseExpression();
		if (token == IDENT) {
		    init = parseDeclaration(ip, 0, e);
		} else {
		    init = new ExpressionStatement(ip, parseExpressionList(e));
		    expect(SEMICOLON);
		}
	    }
	    Expression cond = (token == SEMICOLON) ? null : parseExpression();
	    expect(SEMICOLON);
	    Expression inc = (token == RPAREN) ? null : parseExpressionList(parseExpression());
	    expect(RPAREN);
	    return new ForStatement(p, init, cond, inc, parseStatement());
	  }
	  case SWITCH: {
	    scan();
	    Expression e = parseCondition();
	    Vector v = new Vector();
	    expect(LBRACE);
	    while (token != RBRACE && token != EOF) {
		v.addElement(parseBlockMember(true));
	    }
	    expect(RBRACE);
	    return new SwitchStatement(p, e, statements(v));
	  }
	  case BREAK:
	  case CONTINUE: {
	    int t = token;
	    scan();
	    Identifier label = (token == IDENT) ? parseName() : null;
	    expect(SEMICOLON);
	    return (t == BREAK) ? (Statement)new BreakStatement(p, label)
		: new ContinueStatement(p, label);
	  }
	  case RETURN: {
	    scan();
	    Expression e = (token == SEMICOLON) ? null : parseExpression();
	    expect(SEMICOLON);
	    return new ReturnStatement(p, e);
	  }
	  case THROW: {
	    scan();
	    Expression e = parseExpression();
	    expect(SEMICOLON);
	    return new ThrowStatement(p, e);
	  }
	  case TRY: {
	    scan();
	    Statement body = parseBlockStatement();
	    Vector v = new Vector();
	    while (token == CATCH) {
		int cp = scan();
		expect(LPAREN);
		Expression texpr = parseTerm();
		Identifier id = parseName();
		expect(RPAREN);
		v.addElement(new CatchStatement(cp, texpr, id, parseBlockStatement()));
	    }
	    s = (v.size() > 0) ? new TryStatement(p, body, statements(v)) : body;
	    if (token == FINALLY) {
		scan();
		s = new FinallyStatement(p, s, parseBlockStatement());
	    } else if (v.size() == 0) {
		env.error(p, "try.without.catch.finally");
	    }
	    return s;
	  }
	  case SYNCHRONIZED: {
	    scan();
	    Expression e = parseCondition();
	    return new SynchronizedStatement(p, e, parseBlockStatement());
	  }
	  case FINAL: {
	    int mod = parseModifiers();
	    return parseDeclaration(p, mod, parseExpression());
	  }
	  case ELSE:	    return misplaced("else.without.if");
	  case CATCH:	    return misplaced("catch.without.try");
	  case FINALLY:	    return misplaced("finally.without.try");
	  case CASE:	    return misplaced("case.without.switch");
	  case DEFAULT:	    return misplaced("default.without.switch");
	}
	Expression e = parseExpression();
	if (token == IDENT) {
	    return parseDeclaration(p, 0, e);
	}
	if (token == COLON && e.getOp() == IDENT) {
	    scan();
	    s = parseStatement();
	    s.setLabel(env, e);
	    return s;
	}
	expect(SEMICOLON);
	return new ExpressionStatement(p, e);
    }

    /* A keyword that has no place here. */
    private Statement misplaced(String err) throws SyntaxError {
	env.error(pos, err);
	throw new SyntaxError();
    }

    /** { statements } */
    protected Statement parseBlockStatement() throws SyntaxError, IOException {
	int p = pos;
	Vector v = new Vector();
	expect(LBRACE);
	while (token != RBRACE && token != EOF) {
	    v.addElement(parseBlockMember(false));
	}
	expect(RBRACE);
	return new CompoundStatement(p, statements(v));
    }

    /*
     * A statement of a block, or of a switch where it may also be a case label.  After a
     * syntax error the rest of the statement is skipped and an empty statement stands for it.
     */
    private Statement parseBlockMember(boolean inSwitch) throws IOException {
	int p = pos;
	try {
	    if (inSwitch && (token == CASE || token == DEFAULT)) {
		boolean isCase = (token == CASE);
		scan();
		Expression e = isCase ? parseExpression() : null;
		expect(COLON);
		return new CaseStatement(p, e);
	    }
	    return parseStatement();
	} catch (SyntaxError e) {
	    recoverStatement();
	    return new ExpressionStatement(p, null);
	}
    }

    /*
     * Declarators after the type of a local declaration: name, name[], name = init, ... ;
     * each one an expression.
     */
    private Statement parseDeclaration(int p, int mod, Expression type) throws SyntaxError, IOException {
	Vector v = new Vector();
	while (true) {
	    int vp = pos;
	    Expression e = new IdentifierExpression(vp, parseName());
	    while (token == LSQBRACKET) {
		scan();
		expect(RSQBRACKET);
		e = new ArrayAccessExpression(vp, e, null);
	    }
	    if (token == ASSIGN) {
		int ap = scan();
		e = new AssignExpression(ap, e, parseVariableInitializer());
	    }
	    v.addElement(e);
	    if (token != COMMA) {
		break;
	    }
	    scan();
	}
	expect(SEMICOLON);
	return new DeclarationStatement(p, mod, type, expressions(v));
    }

    /**
     * A type: a primitive type or a class name (resolved with resolveClass), then any "[]".
     * The type extension is asked first.
     */
    public Type parseType() throws SyntaxError, IOException {
	Type t = (token == IDENT) ? parseTypeExtension() : null;
	if (t == null) {
	    t = primitiveType(token);
	    if (t != null) {
		scan();
	    } else if (token == IDENT) {
		t = Type.tClass(resolveClass(parseIdentifier(false)));
	    } else {
		env.error(pos, "type.expected");
		throw new SyntaxError();
	    }
	}
	return parseArrayDimensions(t);
    }

    /* t followed by "[]"s */
    private Type parseArrayDimensions(Type t) throws SyntaxError, IOException {
	while (token == LSQBRACKET) {
	    scan();
	    expect(RSQBRACKET);
	    t = Type.tArray(t);
	}
	return t;
    }

    /* The type a primitive type keyword names; null for other tokens. */
    private static Type primitiveType(int t) {
	switch (t) {
	  case BYTE:	return Type.tByte;
	  case CHAR:	return Type.tChar;
	  case SHORT:	return Type.tShort;
	  case INT:	return Type.tInt;
	  case LONG:	return Type.tLong;
	  case FLOAT:	return Type.tFloat;
	  case DOUBLE:	return Type.tDouble;
	  case VOID:	return Type.tVoid;
	  case BOOLEAN:	return Type.tBoolean;
	}
	return null;
    }

    /*
     * The name at an IDENT token, consumed; the identifier extension may give another one.
     */
    private Identifier parseName() throws SyntaxError, IOException {
	if (token != IDENT) {
	    env.error(pos, "identifier.expected");
	    throw new SyntaxError();
	}
	Identifier id = identifierValueExtension();
	if (id == null) {
	    id = idValue;
	}
	scan();
	return id;
    }

    /** A name, qualified when star is set: a.b.c, a.b.* */
    protected Identifier parseIdentifier(boolean star) throws SyntaxError, IOException {
	Identifier id = parseName();
	while (token == FIELD) {
	    scan();
	    if (star && token == MUL) {
		scan();
		return Identifier.lookup(id, idStar);
	    }
	    id = Identifier.lookup(id, parseName());
	}
	return id;
    }

    /** Modifier keywords, as M_ bits; a repeated one is reported. */
    protected int parseModifiers() throws IOException {
	int mod = 0;
	while (true) {
	    int m;
	    switch (token) {
	      case PUBLIC:	 m = M_PUBLIC; break;
	      case PRIVATE:	 m = M_PRIVATE; break;
	      case PROTECTED:	 m = M_PROTECTED; break;
	      case STATIC:	 m = M_STATIC; break;
	      case FINAL:	 m = M_FINAL; break;
	      case ABSTRACT:	 m = M_ABSTRACT; break;
	      case NATIVE:	 m = M_NATIVE; break;
	      case SYNCHRONIZED: m = M_SYNCHRONIZED; break;
	      case TRANSIENT:	 m = M_TRANSIENT; break;
	      case VOLATILE:	 m = M_VOLATILE; break;
	      default:
		return mod;
	    }
	    if ((mod & m) != 0) {
		env.error(pos, "repeated.modifier");
	    }
	    mod |= m;
	    scan();
	}
    }

    /** (type name, ...) of a method. */
    public ParameterList parseParameterList() throws SyntaxError, IOException {
	Vector names = new Vector();
	Vector types = new Vector();
	expect(LPAREN);
	if (token != RPAREN) {
	    while (true) {
		Type t = parseType();
		names.addElement(parseName());
		types.addElement(parseArrayDimensions(t));
		if (token != COMMA) {
		    break;
		}
		scan();
	    }
	}
	expect(RPAREN);
	Identifier n[] = new Identifier[names.size()];
	names.copyInto(n);
	Type t[] = new Type[types.size()];
	types.copyInto(t);
	return new ParameterList(n, t);
    }

    /**
     * A member of a class: a static initializer, a constructor or method, or variables, which
     * come back chained by getNextField.  The field extension is asked first.  A lone ';' gives
     * null.
     */
    public SourceField parseField() throws SyntaxError, IOException {
	FieldDefinition ext = parseFieldExtension();
	if (ext != null) {
	    return (SourceField)ext;
	}
	String doc = docComment;
	int p = pos;
	if (token == SEMICOLON) {
	    scan();
	    return null;
	}
	int mod = parseModifiers();
	lastFieldDocComment = doc;
	if (token == LBRACE && (mod & M_STATIC) != 0) {
	    return new SourceField(p, sourceClass, doc, mod, Type.tMethod(Type.tVoid, new Type[0]),
				   idClassInit, null, null, parseBlockStatement());
	}
	Type t = parseType();
	Identifier nm;
	if (token == LPAREN && t.isType(TC_CLASS) && sourceClass != null
	    && t.getClassName().getName() == sourceClass.getName().getName()) {
	    nm = idInit;
	    t = Type.tVoid;
	} else {
	    nm = parseName();
	}
	if (token == LPAREN) {
	    ParameterList args = parseParameterList();
	    t = parseArrayDimensions(t);
	    Vector exp = new Vector();
	    if (token == THROWS) {
		do {
		    scan();
		    exp.addElement(env.getClassDeclaration(resolveClass(parseIdentifier(false))));
		} while (token == COMMA);
	    }
	    ClassDeclaration e[] = new ClassDeclaration[exp.size()];
	    exp.copyInto(e);
	    Statement body = null;
	    if (token == LBRACE) {
		body = parseBlockStatement();
	    } else {
		expect(SEMICOLON);
	    }
	    return new SourceField(p, sourceClass, doc, mod, Type.tMethod(t, args.getTypes()), nm,
				   args.getNames(), e, body);
	}
	SourceField first = null;
	SourceField last = null;
	while (true) {
	    Type vt = parseArrayDimensions(t);
	    Node value = null;
	    if (token == ASSIGN) {
		scan();
		value = parseVariableInitializer();
	    }
	    SourceField f = new SourceField(p, sourceClass, (first == null) ? doc : null, mod, vt,
					    nm, null, null, value);
	    if (first == null) {
		first = f;
	    } else {
		last.setNextField(f);
	    }
	    last = f;
	    if (token != COMMA) {
		break;
	    }
	    scan();
	    nm = parseName();
	}
	expect(SEMICOLON);
	return first;
    }

    /*
     * class or interface, after its modifiers: name, extends, implements and the members in
     * braces, between beginClass and endClass.  Returns the class.
     */
    private TopLevel parseClass(int mod, String doc) throws SyntaxError, IOException {
	int p = pos;
	if (token == INTERFACE) {
	    mod |= M_INTERFACE;
	}
	scan();
	Identifier nm = parseName();
	Identifier sup = null;
	Vector impl = new Vector();
	if (token == EXTENDS) {
	    scan();
	    if ((mod & M_INTERFACE) != 0) {
		parseNames(impl);
	    } else {
		sup = parseIdentifier(false);
	    }
	}
	if (token == IMPLEMENTS) {
	    scan();
	    parseNames(impl);
	}
	Identifier i[] = new Identifier[impl.size()];
	impl.copyInto(i);
	beginClass(mod, doc, p, nm, sup, i);
	TopLevel c = sourceClass;
	int end = pos;
	try {
	    expect(LBRACE);
	    while (token != RBRACE && token != EOF) {
		try {
		    parseFieldAdd();
		} catch (SyntaxError e) {
		    recoverField();
		}
	    }
	    end = pos;
	    expect(RBRACE);
	} finally {
	    endClass(end, nm);
	}
	return c;
    }

    /* a.b.C, d.E, ... */
    private void parseNames(Vector v) throws SyntaxError, IOException {
	v.addElement(parseIdentifier(false));
	while (token == COMMA) {
	    scan();
	    v.addElement(parseIdentifier(false));
	}
    }

    /**
     * One top-level declaration of the compilation unit: package, import, or a class or
     * interface, which is returned.  The top-level extension is asked first.  After a syntax
     * error the parse skips to the next declaration and returns null.
     */
    public TopLevel parseTopLevel() {
	try {
	    Object ext = parseTopLevelExtension();
	    if (ext != null) {
		return (TopLevel)ext;
	    }
	    String doc = docComment;
	    int p = pos;
	    switch (token) {
	      case SEMICOLON:
		scan();
		return null;
	      case PACKAGE: {
		scan();
		Identifier nm = parseIdentifier(false);
		expect(SEMICOLON);
		packageDeclaration(p, nm);
		return null;
	      }
	      case IMPORT: {
		scan();
		Identifier nm = parseIdentifier(true);
		expect(SEMICOLON);
		if (nm.getName() == idStar) {
		    importPackage(p, nm.getQualifier());
		} else {
		    importClass(p, nm);
		}
		return null;
	      }
	    }
	    int mod = parseModifiers();
	    if (token != CLASS && token != INTERFACE) {
		env.error(pos, (mod == 0) ? "toplevel.expected" : "class.expected");
		throw new SyntaxError();
	    }
	    return parseClass(mod, doc);
	} catch (SyntaxError e) {
	    try {
		recoverFile();
	    } catch (IOException ee) {
		ioError();
	    }
	} catch (IOException e) {
	    ioError();
	}
	return null;
    }

    /* A read error ends the parse. */
    private void ioError() {
	env.error(pos, "io.exception", env.getSource());
	token = EOF;
    }

    /** The whole compilation unit. */
    public void parseFile() {
	while (token != EOF) {
	    parseTopLevel();
	}
    }

    /**
     * Skip to where the next top-level declaration can start: past a ';' or a block, or to a
     * declaration keyword.
     */
    protected void recoverFile() throws IOException {
	skip(true, topLevelStarts);
    }

    /*
     * Skip the rest of a member: past a ';' or a block, or to a modifier or the '}' that ends
     * the class.
     */
    private void recoverField() throws IOException {
	skip(false, memberStarts);
    }

    /* Skip the rest of a statement: past a ';' or a block, or to the '}' that ends its block. */
    private void recoverStatement() throws IOException {
	skip(false, new int[0]);
    }

    private static final int topLevelStarts[] = {
	PACKAGE, IMPORT, CLASS, INTERFACE, PUBLIC, ABSTRACT, FINAL
    };
    private static final int memberStarts[] = {
	PUBLIC, PRIVATE, PROTECTED, STATIC, FINAL, ABSTRACT, NATIVE, SYNCHRONIZED, TRANSIENT, VOLATILE
    };

    /*
     * Skip tokens past a ';' or a block. Outside any block, stop before a token of starts, and
     * before a '}' (it closes the enclosing block) unless eatClose says that none is open.
     */
    private void skip(boolean eatClose, int starts[]) throws IOException {
	int depth = 0;
	while (token != EOF) {
	    if (token == LBRACE) {
		depth++;
	    } else if (token == RBRACE) {
		if (depth == 0 && !eatClose) {
		    return;
		}
		if (--depth <= 0) {
		    scan();
		    return;
		}
	    } else if (depth == 0) {
		if (token == SEMICOLON) {
		    scan();
		    return;
		}
		for (int i = 0; i < starts.length; i++) {
		    if (token == starts[i]) {
			return;
		    }
		}
	    }
	    scan();
	}
    }

    private static Expression[] expressions(Vector v) {
	Expression e[] = new Expression[v.size()];
	v.copyInto(e);
	return e;
    }

    private static Statement[] statements(Vector v) {
	Statement s[] = new Statement[v.size()];
	v.copyInto(s);
	return s;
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
     * The full name of a class name: through the imports and this package, as Imports.resolve
     * orders them, else the name in this package.
     */
    protected Identifier resolveClass(Identifier nm) {
	try {
	    return imports.resolve(env, nm, pkg);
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
	sourceClass.add(env, f);
	return f;
    }
}
