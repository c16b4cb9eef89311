/*
 * Statement macro that defines a String option with a default. parse reads an identifier, two
 * expressions and a statement. expand then adds a String slot field named by the identifier to the
 * class being parsed, and returns a Def_option_Statement whose body assigns the next argv element
 * to that field and runs the given statement. init(String, Options) must run first: it binds the
 * extension in the parser's statement map and sets options for the forwarded Def_option_Statement.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.tree.ArrayAccessExpression;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.PreIncExpression;
import oracle.aurora.ncomp.tree.Statement;

class DEF_STRING_OPTION_WITH_DFLT_Statement extends ParserExtension {
    Options options;
    
    public DEF_STRING_OPTION_WITH_DFLT_Statement() {
    }

    public DEF_STRING_OPTION_WITH_DFLT_Statement(ParserExtension old) {
        init(old);
    }

    public ParserExtension init(String extensionName, Options options) {
        this.options = options;
        ParserExtensionMap map = options.getParser().getStatementMap();
        init(extensionName, map);
        map.bind(extensionName, this);
        return this;
    }

    /**
     * The generated body is `left = getArgv()[++i];`, then preamble, then an empty statement. The
     * pre-increment moves i before indexing, so with i at 3 the value comes from element 4 and i
     * stays at 4. right is passed on to Def_option_Statement, and left2 becomes the slot's unbound
     * expression.
     */
    public Statement expand(Identifier left, Expression left2, Expression right, Statement preamble) {
	CompoundStatement body =
	    new CompoundStatement(0,
				  new StatementStack(3).
				  push(new ExpressionStatement
				       (0,
					new AssignExpression(0, new IdentifierExpression(0, left),
							      new ArrayAccessExpression(0, new MethodExpression(0, null, Identifier.lookup("getArgv"), new ExpressionStack(0).toArray()), new PreIncExpression(0, new IdentifierExpression(0, Identifier.lookup("i")))))
					)).
				  push(preamble).
				  push(new ExpressionStatement(0, null)).
				  toArray());
	SlotParameters params = new SlotParameters(this);
	params.type = Type.tString;
	params.name = left;
	params.unbound = left2;
	params.initializer = new ExpressionStatement(0, null);
	// The slot field is added to the current class as a side effect of expansion, with its type
	// fixed to String and an empty initializer, so it exists next to the handler that assigns it.
	getParser().getCurrentClass().add(env, (SourceField)new Slot_Field(this).expand(params));
	Def_option_Statement def = new Def_option_Statement();
	def.init(" forwarded by DEF_TEXT_OPTION ", options);
	return def.expand(left, right, body);
    }
    
    public Object parse(Identifier id) throws IOException, SyntaxError {
	parser.scan();
	return expand(parser.parseIdentifier(), 
		      parser.parseExpression(), 
		      parser.parseExpression(), 
		      parser.parseStatement());
    }
}
