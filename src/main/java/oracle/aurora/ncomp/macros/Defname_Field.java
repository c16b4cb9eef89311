/*
 * Defines a field-level macro that generates a lazily initialised name value and a matching
 * expression for use in generated code, from a field name and an identifier. Expand builds a
 * temporary SourceClass in package oracle.aurora.ncomp.macros and adds two private static cache
 * fields and two public static final accessor methods to it. It then detaches those members and
 * returns them as the result Field. The macro is bound in the field map of the RuntimeMacros
 * parser through init.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.Field;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ClassDeclarationStack;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.EqualExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IfStatement;
import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.NewInstanceExpression;
import oracle.aurora.ncomp.tree.NullExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.StringExpression;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.documentation.Documentation;

class Defname_Field extends ParserExtension {
    /**
     * Supplies the parser whose field map this macro is bound in; it is set only by init(String,
     * RuntimeMacros).
     */
    RuntimeMacros runtimeMacros;

    public Defname_Field() {
    }

    /**
     * Delegates to the inherited init(ParserExtension) without setting runtimeMacros.
     */
    public Defname_Field(ParserExtension prototype) {
        init(prototype);
    }

    /**
     * Stores runtimeMacros, initializes the extension under name in its parser's field map, and
     * binds name to this instance.
     */
    public ParserExtension init(String name, RuntimeMacros runtimeMacros) {
        this.runtimeMacros = runtimeMacros;
        ParserExtensionMap map
          = runtimeMacros.getParser().getFieldMap();
        init(name, map);
        map.bind(name, this);
        return this;
    }

    /**
     * The value statement is parsed but not used. Example: if AccessorUtilities.makeGetter(foo)
     * gave getFoo, the members would be fields foo and fooExpression and methods getFooName and
     * getFooExpression.
     */
    public Field expand(Identifier fieldName, Identifier type, Statement value) {
        // actualFieldName and actualFieldExpressionName come from the same call; only the suffixes
        // Name and Expression distinguish the two accessor names.
        String actualFieldName = "" + AccessorUtilities.makeGetter(fieldName);
        Identifier getterName = Identifier.lookup(actualFieldName + "Name");
        String actualFieldExpressionName = "" + AccessorUtilities.makeGetter(fieldName);
        Identifier getterExpressionName = Identifier.lookup(actualFieldExpressionName + "Expression");

        // The type identifier's text becomes the second argument to JTCRuntime.make in the
        // generated Name accessor.
        Expression initialValue = Syntax.make(type.toString());
        // The Expression accessor fills this cache field lazily with new IdentifierExpression(0,
        // getterName()). That calls the Name accessor, which on its own null check fills fieldName
        // with JTCRuntime.make("", initialValue) and returns it.
        Identifier fieldExpressionName = Identifier.lookup("" + fieldName  + "Expression");
        // Builds a class named bag in oracle.aurora.ncomp.macros, extending java.lang.Object with
        // no interfaces, and adds four members through chained add calls. First come fields
        // fieldName (type Identifier) and fieldExpressionName (type Expression), both with
        // modifiers 10 (private 2 plus static 8) and null initial values. Then come methods
        // getterName and getterExpressionName, both with modifiers 25 (public 1, static 8, final
        // 16) and no parameters. detachAllFields on the class yields the returned Field.
        Field result
          = ((((new SourceClass(env, 
                        0, 
                        new ClassDeclaration(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup("oracle"), 
                                                                                                     Identifier.lookup("aurora")), 
                                                                                           Identifier.lookup("ncomp")), 
                                                                                 Identifier.lookup("macros")), 
                                                               Identifier.lookup("bag"))), 
                        new Documentation("generated"), 
                        0, 
                        new ClassDeclaration(Identifier.lookup(Identifier.lookup(Identifier.lookup("java"), 
                                                                                 Identifier.lookup("lang")), 
                                                               Identifier.lookup("Object"))), 
                        (new ClassDeclarationStack(0)).toArray(), 
                        null, 
                        Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup("oracle"), 
                                                                              Identifier.lookup("aurora")), 
                                                            Identifier.lookup("ncomp")), 
                                          Identifier.lookup("macros")))).add(env, 
                      new SourceField(0, 
                          null, 
                          null, 
                          10, 
                          Type.tType("LIdentifier;"), 
                          fieldName, 
                          null, 
                          null, 
                          new NullExpression(0)))).add(env, 
                   new SourceField(0, 
                       null, 
                       null, 
                       10, 
                       Type.tType("LExpression;"), 
                       fieldExpressionName, 
                       null, 
                       null, 
                       new NullExpression(0)))).add(env, 
                new SourceField(env, 
                    null,
                    null, 
                    25, 
                    Type.tMethod(Type.tType("LIdentifier;"), (new TypeStack(0)).toArray()), 
                    getterName, 
                    (new IdentifierStack(0)).toArray(), 
                    (new IdentifierStack(0)).toArray(), 
                    new CompoundStatement(0, 
                        (new StatementStack(2)).push(new IfStatement(0, 
                                 new EqualExpression(0, 
                                     new IdentifierExpression(0, 
                                         fieldName), 
                                     new NullExpression(0)), 
                                 new ExpressionStatement(0, 
                                     new AssignExpression(0, 
                                         new IdentifierExpression(0, 
                                             fieldName), 
                                         new MethodExpression(0, 
                                             new IdentifierExpression(0, 
                                                 Identifier.lookup("JTCRuntime")), 
                                             Identifier.lookup("make"), 
                                             (new ExpressionStack(2)).push(new StringExpression(0, 
                                                      "")).push(initialValue).toArray()))), 
                                 null)).push(new ReturnStatement(0, 
                                 new IdentifierExpression(0, 
                                     fieldName))).toArray())))).add(env, 
              new SourceField(env, 
                  null, 
                  null, 
                  25, 
                  Type.tMethod(Type.tType("LExpression;"), (new TypeStack(0)).toArray()), 
                  getterExpressionName, 
                  (new IdentifierStack(0)).toArray(), 
                  (new IdentifierStack(0)).toArray(), 
                  new CompoundStatement(0, 
                      (new StatementStack(2)).push(new IfStatement(0, 
                               new EqualExpression(0, 
                                   new IdentifierExpression(0, 
                                       fieldExpressionName), 
                                   new NullExpression(0)), 
                               new ExpressionStatement(0, 
                                   new AssignExpression(0, 
                                       new IdentifierExpression(0, 
                                           fieldExpressionName), 
                                       new NewInstanceExpression(0, 
                                           new IdentifierExpression(0, 
                                               Identifier.lookup("IdentifierExpression")), 
                                           (new ExpressionStack(2)).push(new IntExpression(0)).push(new MethodExpression(0, 
                                                     null, 
                                                     getterName, 
                                                     (new ExpressionStack(0)).toArray())).toArray()))), 
                               null)).push(new ReturnStatement(0, 
                               new IdentifierExpression(0, 
                                   fieldExpressionName))).toArray()))).detachAllFields();
        return result;
    }
    
    /**
     * Reads the field name, then the type identifier, then the statement, matching the order of
     * expand's parameters.
     */
    public Object parse(Identifier name) throws IOException, SyntaxError {
        parser.scan();
        return (Object) expand(parser.parseIdentifier(), parser.parseIdentifier(), parser.parseStatement());
    }

}
