package oracle.aurora.ncomp.java;

/**
 * The shared constants of the compiler front end: token and operator codes (which are also the
 * op codes of the tree nodes), their printed names and precedences, type codes and masks,
 * modifiers, the bytecode opcodes the tree code generator uses, and frequently used identifiers.
 */

public interface Constants {

    /*
     * Operators.  The index of an operator is its code; opNames and opPrecedence are indexed by it.
     */
    int COMMA		= 0;
    int ASSIGN		= 1;
    int ASGMUL		= 2;
    int ASGDIV		= 3;
    int ASGREM		= 4;
    int ASGADD		= 5;
    int ASGSUB		= 6;
    int ASGLSHIFT	= 7;
    int ASGRSHIFT	= 8;
    int ASGURSHIFT	= 9;
    int ASGBITAND	= 10;
    int ASGBITOR	= 11;
    int ASGBITXOR	= 12;
    int COND		= 13;
    int OR		= 14;
    int AND		= 15;
    int BITOR		= 16;
    int BITXOR		= 17;
    int BITAND		= 18;
    int NE		= 19;
    int EQ		= 20;
    int GE		= 21;
    int GT		= 22;
    int LE		= 23;
    int LT		= 24;
    int INSTANCEOF	= 25;
    int LSHIFT		= 26;
    int RSHIFT		= 27;
    int URSHIFT		= 28;
    int ADD		= 29;
    int SUB		= 30;
    int DIV		= 31;
    int REM		= 32;
    int MUL		= 33;
    int CAST		= 34;
    int POS		= 35;
    int NEG		= 36;
    int NOT		= 37;
    int BITNOT		= 38;
    int PREINC		= 39;
    int PREDEC		= 40;
    int NEWARRAY	= 41;
    int NEWINSTANCE	= 42;
    int POSTINC		= 44;
    int POSTDEC		= 45;
    int FIELD		= 46;
    int METHOD		= 47;
    int ARRAYACCESS	= 48;
    int NEW		= 49;
    int INC		= 50;
    int DEC		= 51;
    int EXPR		= 53;
    int ARRAY		= 54;
    int LENGTH		= 56;

    /*
     * Values and the identifier token.
     */
    int IDENT		= 60;
    int BOOLEANVAL	= 61;
    int BYTEVAL		= 62;
    int CHARVAL		= 63;
    int SHORTVAL	= 64;
    int INTVAL		= 65;
    int LONGVAL		= 66;
    int FLOATVAL	= 67;
    int DOUBLEVAL	= 68;
    int STRINGVAL	= 69;

    /*
     * Primitive type keywords.
     */
    int BYTE		= 70;
    int CHAR		= 71;
    int SHORT		= 72;
    int INT		= 73;
    int LONG		= 74;
    int FLOAT		= 75;
    int DOUBLE		= 76;
    int VOID		= 77;
    int BOOLEAN		= 78;

    /*
     * Expression keywords.
     */
    int TRUE		= 80;
    int FALSE		= 81;
    int THIS		= 82;
    int SUPER		= 83;
    int NULL		= 84;

    /*
     * Statements.
     */
    int IF		= 90;
    int ELSE		= 91;
    int FOR		= 92;
    int WHILE		= 93;
    int DO		= 94;
    int SWITCH		= 95;
    int CASE		= 96;
    int DEFAULT		= 97;
    int BREAK		= 98;
    int CONTINUE	= 99;
    int RETURN		= 100;
    int TRY		= 101;
    int CATCH		= 102;
    int FINALLY		= 103;
    int THROW		= 104;
    int STAT		= 105;
    int EXPRESSION	= 106;
    int DECLARATION	= 107;
    int VARDECLARATION	= 108;

    /*
     * Declarations.
     */
    int IMPORT		= 110;
    int CLASS		= 111;
    int EXTENDS		= 112;
    int IMPLEMENTS	= 113;
    int INTERFACE	= 114;
    int PACKAGE		= 115;

    /*
     * Modifier keywords.
     */
    int PRIVATE		= 120;
    int PUBLIC		= 121;
    int PROTECTED	= 122;
    int CONST		= 123;
    int STATIC		= 124;
    int TRANSIENT	= 125;
    int SYNCHRONIZED	= 126;
    int NATIVE		= 127;
    int FINAL		= 128;
    int VOLATILE	= 129;
    int ABSTRACT	= 130;

    /*
     * Punctuation.
     */
    int SEMICOLON	= 135;
    int COLON		= 136;
    int QUESTIONMARK	= 137;
    int LBRACE		= 138;
    int RBRACE		= 139;
    int LPAREN		= 140;
    int RPAREN		= 141;
    int LSQBRACKET	= 142;
    int RSQBRACKET	= 143;
    int THROWS		= 144;

    /*
     * Special.
     */
    int EOF		= -1;
    int TYPE		= 147;

    /**
     * What each code prints as; for the operators this is the operator as written in Java.
     */
    String opNames[] = {
	",",		"=",		"*=",		"/=",		"%=",
	"+=",		"-=",		"<<=",		">>=",		">>>=",
	"&=",		"|=",		"^=",		"?:",		"||",
	"&&",		"|",		"^",		"&",		"!=",
	"==",		">=",		">",		"<=",		"<",
	"instanceof",	"<<",		">>",		">>>",		"+",
	"-",		"/",		"%",		"*",		"cast",
	"+",		"-",		"!",		"~",		"++",
	"--",		"new",		"new",		null,		"++",
	"--",		"field",	"method",	"[]",		"new",
	"++",		"--",		null,		"expr",		"array",
	null,		"length",	null,		null,		null,
	"<identifier>",	"<boolean>",	"<byte>",	"<char>",	"<short>",
	"<int>",	"<long>",	"<float>",	"<double>",	"<string>",
	"byte",		"char",		"short",	"int",		"long",
	"float",	"double",	"void",		"boolean",	null,
	"true",		"false",	"this",		"super",	"null",
	null,		null,		null,		null,		null,
	"if",		"else",		"for",		"while",	"do",
	"switch",	"case",		"default",	"break",	"continue",
	"return",	"try",		"catch",	"finally",	"throw",
	"stat",		"expression",	"declaration",	"declaration",	null,
	"import",	"class",	"extends",	"implements",	"interface",
	"package",	null,		null,		null,		null,
	"private",	"public",	"protected",	"const",	"static",
	"transient",	"synchronized",	"native",	"final",	"volatile",
	"abstract",	null,		null,		null,		null,
	";",		":",		"?",		"{",		"}",
	"(",		")",		"[",		"]",		"throws",
	"error",	null,		"type",		"inline-method", "inline-new"
    };

    /**
     * How tightly each operator binds when printed; a higher number binds tighter.  Operands
     * print in parentheses when their operator binds less tightly than the context requires.
     */
    int opPrecedence[] = {
	1,	2,	2,	2,	2,	2,	2,	2,	2,	2,
	2,	2,	2,	3,	4,	5,	6,	7,	8,	9,
	9,	10,	10,	10,	10,	10,	11,	11,	11,	12,
	12,	13,	13,	13,	14,	14,	14,	14,	14,	14,
	14,	15,	16,	16,	15,	15,	16,	16,	16,	16,
	15,	15,	16,	16,	16,	16,	16,	16,	16,	16,
	16,	16,	16,	16,	16,	16,	16,	16,	16,	16
    };

    /*
     * Type codes.
     */
    int TC_BOOLEAN	= 0;
    int TC_BYTE		= 1;
    int TC_CHAR		= 2;
    int TC_SHORT	= 3;
    int TC_INT		= 4;
    int TC_LONG		= 5;
    int TC_FLOAT	= 6;
    int TC_DOUBLE	= 7;
    int TC_NULL		= 8;
    int TC_ARRAY	= 9;
    int TC_CLASS	= 10;
    int TC_VOID		= 11;
    int TC_METHOD	= 12;
    int TC_ERROR	= 13;

    /*
     * Type masks: bit (1 << typecode) is set for each type code in the set.
     */
    int TM_BYTE		= 1 << TC_BYTE;
    int TM_CHAR		= 1 << TC_CHAR;
    int TM_SHORT	= 1 << TC_SHORT;
    int TM_INT		= 1 << TC_INT;
    int TM_LONG		= 1 << TC_LONG;
    int TM_INTEGER	= TM_BYTE | TM_CHAR | TM_SHORT | TM_INT | TM_LONG;

    /*
     * Modifiers, with the bit values of the class file access flags.
     */
    int M_PUBLIC	= 0x0001;
    int M_PRIVATE	= 0x0002;
    int M_PROTECTED	= 0x0004;
    int M_STATIC	= 0x0008;
    int M_FINAL		= 0x0010;
    int M_SYNCHRONIZED	= 0x0020;
    int M_VOLATILE	= 0x0040;
    int M_TRANSIENT	= 0x0080;
    int M_NATIVE	= 0x0100;
    int M_INTERFACE	= 0x0200;
    int M_ABSTRACT	= 0x0400;

    /* The class file names of the access flags that the macros use. */
    int ACC_PUBLIC	= M_PUBLIC;
    int ACC_PRIVATE	= M_PRIVATE;
    int ACC_FINAL	= M_FINAL;

    /*
     * Environment flags.
     */
    int F_VERBOSE	= 1;
    int F_WARNINGS	= 2;

    /*
     * Class declaration status.
     */
    int CS_UNDEFINED	= 0;
    int CS_BINARY	= 2;
    int CS_PARSED	= 4;

    /*
     * Bytecode opcodes (their class file numbers) used by the tree's code generation.  The i, l,
     * f, d and a forms of a load, store or arithmetic opcode are consecutive, so adding a type's
     * getTypeCodeOffset() to the int form selects the right one.
     */
    int opc_ldc		= 18;
    int opc_ldc2_w	= 20;
    int opc_iload	= 21;
    int opc_aload	= 25;
    int opc_istore	= 54;
    int opc_pop		= 87;
    int opc_pop2	= 88;
    int opc_isub	= 100;
    int opc_irem	= 112;
    int opc_ishl	= 120;
    int opc_ishr	= 122;
    int opc_lcmp	= 148;
    int opc_fcmpg	= 150;
    int opc_dcmpg	= 152;
    int opc_iflt	= 155;
    int opc_ifge	= 156;
    int opc_ifgt	= 157;
    int opc_ifle	= 158;
    int opc_if_icmplt	= 161;
    int opc_if_icmpge	= 162;
    int opc_if_icmpgt	= 163;
    int opc_if_icmple	= 164;
    int opc_goto	= 167;
    int opc_jsr		= 168;
    int opc_arraylength	= 190;

    /*
     * Identifiers.
     */
    Identifier idInit		= Identifier.lookup("<init>");
    Identifier idClassInit	= Identifier.lookup("<clinit>");
    Identifier idCode		= Identifier.lookup("Code");
    Identifier idThis		= Identifier.lookup("this");
    Identifier idSuper		= Identifier.lookup("super");
    Identifier idStar		= Identifier.lookup("*");
    Identifier idNil		= Identifier.lookup("");
    Identifier idValueOf	= Identifier.lookup("valueOf");
    Identifier idJavaLangObject	= Identifier.lookup("java.lang.Object");
    Identifier idJavaLangClass	= Identifier.lookup("java.lang.Class");
    Identifier idJavaLangString	= Identifier.lookup("java.lang.String");

    /*
     * Names used by the reified (constructor()) form of a tree.
     */
    Identifier idIdentifier		= Identifier.lookup("Identifier");
    Identifier idLookup			= Identifier.lookup("lookup");
    Identifier idType			= Identifier.lookup("Type");
    Identifier idTType			= Identifier.lookup("tType");
    Identifier expressionStack		= Identifier.lookup("ExpressionStack");
    Identifier statementStack		= Identifier.lookup("StatementStack");
    Identifier typeStack		= Identifier.lookup("TypeStack");
    Identifier identifierStack		= Identifier.lookup("IdentifierStack");
    Identifier classDeclarationStack	= Identifier.lookup("ClassDeclarationStack");
    Identifier pushId			= Identifier.lookup("push");
    Identifier toArrayId		= Identifier.lookup("toArray");
}
