/*
 * Turns a flag macro into generated class members. parse reads a condition expression and then a
 * statement, and expand splits the condition into a field name (its left operand) and an initial
 * value (its right operand). expand builds a scratch SourceClass and adds three members to it: a
 * boolean field, a getter and a setter that share the field's name. It then detaches those members
 * and returns them as the macro's result. init must run first: it records the Attributes owner and
 * binds this extension under its key in that owner's parser field map, which is how parse comes to
 * be called.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.Field;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ClassDeclarationStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.BinaryExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.documentation.Documentation;

/**
 * JSL flag field macro: generates a boolean field with a getter and a setter.
 */
class Flag_Field extends ParserExtension
{
    /**
     * Owner passed to init; its parser supplies the field map this extension is bound into.
     */
    Attributes attributes;

    public Flag_Field(){}
    /**
     * Copy constructor; setup comes from an existing extension through init(copy) rather than from
     * a key and an Attributes owner.
     */
    public Flag_Field(ParserExtension copy)
    {
        init(copy);
    }
    /**
     * Must run before the parser meets the key, because parse is reached only through the
     * field-map binding made here; returns this so creation and registration can be chained.
     */
    public ParserExtension init(String key, Attributes attributes)
    {
        // Stored first because the field map is fetched through this owner on the next line.
        this.attributes = attributes;
        // bind to field map
        ParserExtensionMap fieldMap = attributes.getParser().getFieldMap();
        // init(key, map) runs before bind so the extension already holds its key and map when the
        // map stores it.
        init(key, fieldMap);
        // From here on the parser's field map resolves key to this extension.
        fieldMap.bind(key, this);
        return this;
    }

    /**
     * The condition must be a BinaryExpression whose left operand is an IdentifierExpression, or a
     * cast throws ClassCastException; for a condition written enabled = count > 0 the name is
     * enabled and the initial value is count > 0.
     */
    public Field expand(Expression condition, Statement body)
    {
        // The left operand becomes the single identifier used for the field, the getter and the
        // setter.
        Identifier name = ((IdentifierExpression)((BinaryExpression)condition).getLeft()).getIdentidier();
        // The right operand is kept as an unevaluated tree and becomes the field's initializer.
        Expression expression = ((BinaryExpression)condition).getRight();
        // The qualified name oracle.aurora.ncomp.macros.flags is built by nesting
        // Identifier.lookup pairs from the outermost package inward; it names the scratch class
        // that holds the generated members until they are detached.
        ClassDeclaration cd = new ClassDeclaration(Identifier.lookup(
                                               Identifier.lookup(
                                               Identifier.lookup(
                                               Identifier.lookup(
                                               Identifier.lookup("oracle"),
                                               Identifier.lookup("aurora")),
                                               Identifier.lookup("ncomp")),
                                               Identifier.lookup("macros")),
                                               Identifier.lookup("flags")));
        // java.lang.Object, given to the scratch class as its superclass.
        ClassDeclaration superdecl = new ClassDeclaration(Identifier.lookup(
                                                              Identifier.lookup(
                                                              Identifier.lookup("java"),
                                                              Identifier.lookup("lang")),
                                                              Identifier.lookup("Object")));
        // Package oracle.aurora.ncomp.macros; only its name is used, as the last SourceClass
        // constructor argument.
        ClassDeclaration proxydecl = new ClassDeclaration(Identifier.lookup(
                                                              Identifier.lookup(
                                                              Identifier.lookup(
                                                              Identifier.lookup("oracle"),
                                                              Identifier.lookup("aurora")),
                                                              Identifier.lookup("ncomp")),
                                                              Identifier.lookup("macros")));
        // Members are added in this order: a boolean field (type descriptor Z) initialized from
        // the right operand; a getter of type ()Z whose body is return name;; and a setter of type
        // (Z)V taking value, whose body is name = value;. The getter and setter differ only in
        // signature. Each member's documentation string starts with "jsl " and the macro key.
        // detachAllFields then hands back the added members as the result.
        SourceClass bodyclazz = new SourceClass(env,0, cd, new Documentation("generated"),0, superdecl, (new ClassDeclarationStack(0)).toArray(), null, proxydecl.getName());

        // <caller> boolean <name> = <expression>;
        SourceField flagField = new SourceField(0,
                                                null,
                                                "jsl "+key+" "+condition+";",
                                                2,
                                                Type.tType("Z"),
                                                name,
                                                null,
                                                null,
                                                expression);
        // Every add goes through the inherited env, the same environment used to build the two
        // methods.
        bodyclazz.add(env, flagField);

        // <caller> boolean <name> () { return <name>; }
            // create the method body
        Statement methodBody = new CompoundStatement(0, (new StatementStack(1)).push(
                                     new ReturnStatement(0, new IdentifierExpression(0, name))
                                     ).toArray());
            // build the method
        SourceField getMethod = new SourceField(   env,
                                               null,
                                               "jsl "+key+" getter for flag "+name+"",
                                               1,
                                               Type.tMethod(Type.tType("Z"), (new TypeStack(0)).toArray()), // method type
                                               name,
                                               (new IdentifierStack(0)).toArray(), // args
                                               (new IdentifierStack(0)).toArray(), // exceptions
                                               methodBody);
            // add the method to the class
        bodyclazz.add(env, getMethod);

        // <caller> void <name> (boolean value) { <name> = value; }
            // create the method body
        methodBody = new CompoundStatement(0, (new StatementStack(1)).push(
                                     new ExpressionStatement(0,
                                                             new AssignExpression(0,
                                                                                  new IdentifierExpression(0, name),
                                                                                  new IdentifierExpression(0, Identifier.lookup("value"))))
                                     ).toArray());
            // build the method
        SourceField setMethod = new SourceField(   env,
                                                null,
                                                "jsl "+key+" setter for flag "+name+"",
                                                1,
                                                Type.tMethod(Type.tType("V"), (new TypeStack(1))
                                                             .push(Type.tType("Z"))
                                                             .toArray()), // method type
                                                 name,
                                                 (new IdentifierStack(1))
                                                 .push(Identifier.lookup("value"))
                                                 .toArray(), // args
                                                 (new IdentifierStack(0)).toArray(), // exceptions
                                                 methodBody);
            // add the method to the class
        bodyclazz.add(env, setMethod);

                // return the body class
        return bodyclazz.detachAllFields();
    }

    /**
     * After the key the macro expects one expression, the condition, and then one statement; the
     * result is whatever expand returns.
     */
    public Object parse(Identifier key) throws IOException, SyntaxError
    {
        // Moves the scanner on one token before the operands are read.
        parser.scan();
        Expression condition = parser.parseExpression();
        Statement body = parser.parseStatement();
        return expand(condition, body);
    }
}
