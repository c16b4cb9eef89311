package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.tree.AddExpression;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.DeclarationStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.StringExpression;

/**
 * JSL identifier statement macro: the local-variable form of IDENTIFIER_DECL_Field, declaring an
 * Identifier variable initialized via Identifier.lookup.
 */
class Identifier_Decl_Statement extends ParserExtension
{
    /**
     * Macro set that registered this extension; it supplies the parser whose statement map holds
     * the binding.
     */
    Attributes attributes;
    public Identifier_Decl_Statement(){}
    public Identifier_Decl_Statement(ParserExtension copy)
    {
        init(copy);
    }
    public ParserExtension init(String key, Attributes attributes)
    {
        this.attributes = attributes;
        // bind to statement map
        ParserExtensionMap statementMap = attributes.getParser().getStatementMap();
        init(key, statementMap);
        statementMap.bind(key, this);
        return this;
    }

    /**
     * Builds the declaration "Identifier name = Identifier.lookup(value);"; the statement argument
     * is accepted but never used.
     */
    public Statement expand(Identifier variableName, Expression value, Statement test)
    {
            // if the value is not a string literal, convert it to a string.
        if( !(value instanceof StringExpression) )
            value = new AddExpression(0,new StringExpression(0,""),value);
        Expression exp = new MethodExpression(  0,
                                                new IdentifierExpression(0, Identifier.lookup("Identifier")),
                                                Identifier.lookup("lookup"),
                                                (new ExpressionStack(1)).push(value).toArray());
        return new DeclarationStatement(0, 0, new IdentifierExpression(0, Identifier.lookup("Identifier")),
                                        (new ExpressionStack(1)).push(
                                            new AssignExpression(0, new IdentifierExpression(0, variableName), exp)
                                            ).toArray());
    }

    /**
     * Syntax: the keyword, a variable name, the value expression, then a statement that is
     * consumed but ignored.
     */
    public Object parse(Identifier key) throws IOException, SyntaxError
    {
        parser.scan();
        Identifier name = parser.parseIdentifier();
        Expression value = parser.parseExpression();
        Statement test = parser.parseStatement();
        return expand(name, value, test);
    }
}
