/*
 * Defines a statement macro that expands one command-line option definition into an if-branch for
 * an argument-scanning loop. As a side effect it queues a matching usage line on the shared
 * Options object. Options registers an instance by name in its parser's statement map, and when
 * the parser meets that name it calls parse. Parse reads an identifier, a description expression
 * and a body statement and hands them to expand. The queued System.err.println statements stay in
 * Options until a usage-info macro reads them, so option definitions must be parsed before that
 * macro.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.tree.AddExpression;
import oracle.aurora.ncomp.tree.ArrayAccessExpression;
import oracle.aurora.ncomp.tree.BooleanExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.ExprExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.FieldExpression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IfStatement;
import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.LessExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.StringExpression;
import oracle.aurora.ncomp.tree.Syntax;

class Def_option_Statement extends ParserExtension {
    /**
     * Shared macro package. It supplies the parser whose statement map this macro is bound in, and
     * the usage print-out stack that expand pushes onto. It is assigned only by init(String,
     * Options), so expand needs that init to have run first.
     */
    Options options;

    public Def_option_Statement() {
    }

    /**
     * Only runs the inherited init(ParserExtension); the options field is not set here.
     */
    public Def_option_Statement(ParserExtension prototype) {
        init(prototype);
    }

    /**
     * Stores options first, then initializes the extension under name in the statement map of the
     * options parser. Binding name to this instance makes later occurrences of name in statement
     * position dispatch to parse.
     */
    public ParserExtension init(String name, Options options) {
        this.options = options;
        ParserExtensionMap map
          = options.getParser().getStatementMap();
        init(name, map);
        map.bind(name, this);
        return this;
    }

    public Statement expand(Identifier name, Expression description,
        Statement stat) {
        // For a name verbose the generated comparison literal is -verbose.
        Expression arg = Syntax.make("-" + name);
        // Pads the name with the tail of Options.filler so descriptions line up. If filler were 20
        // characters long, verbose (7 characters) would get the last 13. A name longer than filler
        // makes substring throw StringIndexOutOfBoundsException.
        Expression descriptionLine = Syntax.make("\t-" + name + Options.filler.substring(name.toString().length()) + description.getValue());
        Statement printOut = new ExpressionStatement(0, 
            new MethodExpression(0, 
                new FieldExpression(0, 
                    new IdentifierExpression(0, 
                        Identifier.lookup("System")), 
                    Identifier.lookup("err")), 
                Identifier.lookup("println"), 
                  (new ExpressionStack(1)).push(descriptionLine).toArray()));
        // The usage line is recorded once per parsed definition, at expansion time, whether or not
        // the generated branch ever runs.
        options.getUsagePrintOuts().push(printOut);

        // Builds: if (getArgv()[i].equals(arg)) { if ((i + 1) < getArgv().length) { stat; ; return
        // true; } else { error(getArgv()[i] + " requires argument"); usage(); exit(); } }. The
        // names getArgv, i, error, usage and exit are unqualified, so they must resolve in the
        // code where the expansion lands. When the option is the last argument and nothing follows
        // it, the error path runs instead of stat.
        return new IfStatement(0, 
                   new MethodExpression(0, 
                        new ArrayAccessExpression(0, 
                             new MethodExpression(0, 
                                 null, 
                                 Identifier.lookup("getArgv"), 
                                 (new ExpressionStack(0)).toArray()), 
                             new IdentifierExpression(0, 
                                 Identifier.lookup("i"))), 
                        Identifier.lookup("equals"), 
                        (new ExpressionStack(1)).push(arg).toArray()), 
                    new CompoundStatement(0, 
                        (new StatementStack(1)).push(new IfStatement(0, 
                                 new LessExpression(0, 
                                     new ExprExpression(0, 
                                         new AddExpression(0, 
                                             new IdentifierExpression(0, 
                                                 Identifier.lookup("i")), 
                                             new IntExpression(1))), 
                                     new FieldExpression(0, 
                                         new MethodExpression(0, 
                                             null, 
                                             Identifier.lookup("getArgv"), 
                                             (new ExpressionStack(0)).toArray()), 
                                         Identifier.lookup("length"))), 
                                 new CompoundStatement(0, 
                                     (new StatementStack(3)).push(stat).push(new ExpressionStatement(0, 
                                             null)).push(new ReturnStatement(0, 
                                             new BooleanExpression(0, true))).toArray()), 
                                 new CompoundStatement(0, 
                                     (new StatementStack(3)).push(new ExpressionStatement(0, 
                                             new MethodExpression(0, 
                                                 null, 
                                                 Identifier.lookup("error"), 
                                                 (new ExpressionStack(1)).push(new AddExpression(0, 
                                                         new ArrayAccessExpression(0, 
                                                             new MethodExpression(0, 
                                                                 null, 
                                                                 Identifier.lookup("getArgv"), 
                                                                 (new ExpressionStack(0)).toArray()), 
                                                             new IdentifierExpression(0, 
                                                                 Identifier.lookup("i"))), 
                                                         new StringExpression(0, " requires argument"))).toArray()))).push(new ExpressionStatement(0, 
                                             new MethodExpression(0, 
                                                 null, 
                                                 Identifier.lookup("usage"), 
                                                 (new ExpressionStack(0)).toArray()))).push(new ExpressionStatement(0, 
                                             new MethodExpression(0, 
                                                 null, 
                                                 Identifier.lookup("exit"), 
                                                 (new ExpressionStack(0)).toArray()))).toArray()))).toArray()), 
                    null);
    }
    
    /**
     * Consumes the macro name with scan, then parses an identifier, an expression and a statement
     * in that source order, because Java evaluates the call arguments left to right.
     */
    public Object parse(Identifier name) throws IOException, SyntaxError {
        parser.scan();
        return (Object) expand(parser.parseIdentifier(), parser.parseExpression(), parser.parseStatement());
    }

}
