/*
 * Defines a statement macro for a command-line switch that takes no argument. It expands into a
 * branch that runs a body and returns true when the current argument equals the dash-prefixed
 * name. Instances are registered through init in the statement map of the Options parser, and
 * parse feeds expand an identifier, a description expression and a statement. Unlike the option
 * macro, a NullExpression description suppresses the usage line, so the switch is left out of the
 * generated usage output.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.tree.ArrayAccessExpression;
import oracle.aurora.ncomp.tree.BooleanExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.FieldExpression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IfStatement;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.NullExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;

class Def_switch_Statement extends ParserExtension {
    Options options;

    public Def_switch_Statement() {
    }

    /**
     * Only delegates to the inherited init(ParserExtension); options stays unset until
     * init(String, Options) runs.
     */
    public Def_switch_Statement(ParserExtension prototype) {
        init(prototype);
    }

    /**
     * Binds name in the Options parser's statement map so parse is invoked for it; options must be
     * stored here before expand can push usage lines.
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
        Expression arg = Syntax.make("-" + name);
        // When the description parsed to a NullExpression, no System.err.println statement is
        // queued for this switch.
        if(!(description instanceof NullExpression)) {
          // Options.trailingPad supplies the alignment padding placed between the name and the
          // description text.
          Expression descriptionLine = Syntax.make("\t-" + name + Options.trailingPad(name) + description.getValue());
          Statement printOut = new ExpressionStatement(0, 
              new MethodExpression(0, 
                  new FieldExpression(0, 
                      new IdentifierExpression(0, 
                          Identifier.lookup("System")), 
                      Identifier.lookup("err")), 
                  Identifier.lookup("println"), 
                    (new ExpressionStack(1)).push(descriptionLine).toArray()));
          options.getUsagePrintOuts().push(printOut);
        }

        // Builds: if (getArgv()[i].equals(arg)) { stat; ; return true; }. There is no check that
        // another argument follows and no else branch, so a non-matching argument falls through to
        // the code after the expansion.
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
                        (new StatementStack(3)).push(stat).push(new ExpressionStatement(0, 
                                 null)).push(new ReturnStatement(0, 
                                 new BooleanExpression(0, true))).toArray()), 
                    null);
    }
    
    public Object parse(Identifier name) throws IOException, SyntaxError {
        parser.scan();
        return (Object) expand(parser.parseIdentifier(), parser.parseExpression(), parser.parseStatement());
    }

}
