/*
 * Turns a macro into a field declaration of type oracle.aurora.ncomp.java.Identifier, with an
 * initializer that calls Identifier.lookup on a string. parse reads a field name, a value
 * expression and a statement. expand converts the value to a string where needed and builds the
 * field with modifier value 0. The extension is reached only after init binds it in the field map
 * of the Attributes owner's parser.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Field;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.tree.AddExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.StringExpression;

/**
 * JSL identifier field macro: declares an Identifier field initialized via Identifier.lookup.
 */
class IDENTIFIER_DECL_Field extends ParserExtension
{
    /**
     * Owner whose parser supplies the field map.
     */
    Attributes attributes;
    public IDENTIFIER_DECL_Field(){}
    public IDENTIFIER_DECL_Field(ParserExtension copy)
    {
        init(copy);
    }
    public ParserExtension init(String key, Attributes attributes)
    {
        this.attributes = attributes;
        // bind to field map
        ParserExtensionMap fieldMap = attributes.getParser().getFieldMap();
        init(key, fieldMap);
        fieldMap.bind(key, this);
        return this;
    }

    /**
     * A string literal goes to lookup unchanged, while any other value is wrapped as "" + value so
     * Java string concatenation converts it at run time. For name count and value 42 the result is
     * Identifier count = Identifier.lookup("" + 42).
     */
    public Field expand(Identifier fieldName, Expression value, Statement test)
    {
            // if the value is not a string literal, convert it to a string.
        if( !(value instanceof StringExpression) )
            value = new AddExpression(0,new StringExpression(0,""),value);
            // build the id
        Expression exp = new MethodExpression(  0,
                                                new IdentifierExpression(   0,
                                                                            Identifier.lookup("Identifier")),
                                                                            Identifier.lookup("lookup"),
                                                                            (new ExpressionStack(1)).push(value).toArray());

        // The field type is given as a JVM descriptor and is fully qualified, but the initializer
        // names Identifier unqualified, so that simple name must resolve in the class that
        // receives the field.
        Field id = new SourceField( 0,
                                        null,
                                        null,
                                        0,
                                        Type.tType("Loracle/aurora/ncomp/java/Identifier;"),
                                        fieldName,
                                        null,
                                        null,
                                        exp);
        return id;
    }

    public Object parse(Identifier key) throws IOException, SyntaxError
    {
        // Moves the scanner on one token before the name is read.
        parser.scan();
        Identifier name = parser.parseIdentifier();
        Expression value = parser.parseExpression();
        Statement test = parser.parseStatement();
        return expand(name, value, test);
    }
}
