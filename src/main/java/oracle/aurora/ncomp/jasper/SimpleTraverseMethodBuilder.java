/*
 * Builds, as compiler syntax trees, the traverse methods that a GenTraverseMethodClassTransformer
 * adds to a class. init has to be called first: it binds the transformer, takes its environment,
 * and builds a body-less exemplar with the signature public void traverse(SyntaxWalker walker),
 * which prune compares candidates against. make reads the transformer's class definition and its
 * slotRemapStatements to produce a traverse method chained to a traverseInstance method.
 * makeFollowFieldStatement builds the per-field statement that walks a field and reassigns it.
 * Every node is created directly from expression and statement classes with position 0.
 */
package oracle.aurora.ncomp.jasper;

import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CastExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.DeclarationStatement;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.SuperExpression;
import oracle.aurora.ncomp.tree.ThisExpression;

public class SimpleTraverseMethodBuilder implements TraverseMethodBuilder {

    /**
     * The environment is taken from the transformer in init, and every generated SourceField is
     * created in it.
     */
    Environment             env;
    /**
     * Serves only as a signature template: it has no body, is not returned by any method here, and
     * exists for prune's name and type comparison.
     */
    FieldDefinition         exemplar;
    /**
     * Name of the hierarchy root; a class whose direct superclass has this name gets no
     * super.traverse call.
     */
    Identifier              syntaxClassName =
      Identifier.lookup("oracle.aurora.ncomp.tree.Syntax");
    private
    GenTraverseMethodClassTransformer
                            transformer;

    /**
     * Has to run before the other methods, since prune, make and makeFollowFieldStatement all read
     * fields set here. It returns this so creation and initialisation can be chained.
     */
    public TraverseMethodBuilder init(GenTraverseMethodClassTransformer transformer) {
        this.transformer = transformer;
        this.env = transformer.env;
        // The method type is built from descriptors: V for the void return and
        // Loracle/aurora/ncomp/tree/SyntaxWalker; for the single parameter named walker, with an
        // empty exception list.
        this.exemplar = 
            new SourceField(env, null, null, 1 /* public */,
                            Type.tMethod(Type.tType("V"),
                                         new TypeStack(1).push(Type.tType("Loracle/aurora/ncomp/tree/SyntaxWalker;")).toArray()),
                            Identifier.lookup("traverse"),
                            new IdentifierStack(1).push(Identifier.lookup("walker")).toArray(),
                            new IdentifierStack(0).toArray(),
                            null);
                            
        return this;
    }

    /**
     * True only for a non-null candidate whose name and type are the very objects held by the
     * exemplar, compared with ==. A traverse method with another parameter list or return type
     * does not match.
     */
    public boolean prune(FieldDefinition candidate) {
        return ((candidate != null) &&
                (candidate.getName() == exemplar.getName()) &&
                (candidate.getType() == exemplar.getType()));
    }

    public FieldDefinition make() {
        ClassDefinition cdef=transformer.definition;
        Identifier superName=cdef.getSuperClass().getName();
        ExpressionStatement superTraverseCall=null;
        // When the direct superclass is Syntax, superTraverseCall stays null. For any other
        // superclass, the traverse body starts with super.traverse(walker), so the superclass's
        // traverse runs first.
        if (!(superName == syntaxClassName)) {
            superTraverseCall =
                new ExpressionStatement(0,
                                        new MethodExpression(0,
                                                             new SuperExpression(0),
                                                             Identifier.lookup("traverse"),
                                                             new ExpressionStack(1)
                                                             .push(new IdentifierExpression(0, Identifier.lookup("walker")))
                                                             .toArray()));
        }
        // Builds traverseInstance(walker) returning Syntax, with the body: Syntax traversee =
        // walker.instanceToTraverse(this); traversee.traverse(walker); return traversee. The
        // object traversed and returned is whatever the walker supplies for this.
        FieldDefinition instField =
            new SourceField(env, null,
                            "\n\nTraverse instance. <p>\n",
                            1 /* public */,
                            Type.tMethod(Type.tType("Loracle/aurora/ncomp/tree/Syntax;"),
                                         new TypeStack(1).push(Type.tType("Loracle/aurora/ncomp/tree/SyntaxWalker;")).toArray()),
                            Identifier.lookup("traverseInstance"),
                            new IdentifierStack(1).push(Identifier.lookup("walker")).toArray(),
                            new IdentifierStack(0).toArray(),
                            new CompoundStatement(0,
                                                  new StatementStack(3)
                                                  .push(new DeclarationStatement(0, 0,
                                                                                 new IdentifierExpression(0, Identifier.lookup("Syntax")),
                                                                                 new ExpressionStack(1)
                                                                                 .push(new AssignExpression(0,
                                                                                                         new IdentifierExpression(0,
                                                                                                                                  Identifier.lookup("traversee")),
                                                                                                         new MethodExpression(0,
                                                                                                                           new IdentifierExpression(0, Identifier.lookup("walker")),
                                                                                                                           Identifier.lookup("instanceToTraverse"),
                                                                                                                           new ExpressionStack(1)
                                                                                                                           .push(new ThisExpression(0))
                                                                                                                           .toArray())))
                                                                                 .toArray()))
                                                  .push(new ExpressionStatement(0,
                                                                                new MethodExpression(0,
                                                                                                     new IdentifierExpression(0, Identifier.lookup("traversee")),
                                                                                                     Identifier.lookup("traverse"),
                                                                                                     new ExpressionStack(1)
                                                                                                     .push(new IdentifierExpression(0, Identifier.lookup("walker")))
                                                                                                     .toArray())))
                                                  .push(new ReturnStatement(0,
                                                                            new IdentifierExpression(0, Identifier.lookup("traversee"))))
                                                  .toArray()));
        // Builds traverse(walker) with the exemplar's signature. Its body holds the optional super
        // call, then the transformer's slotRemapStatements placed between two expression
        // statements that have no expression.
        FieldDefinition tmeth =
            new SourceField(env, null,
                            "\n\nTraverse 'this' instance. <p>\n",
                            1 /* public */,
                            Type.tMethod(Type.tType("V"),
                                         new TypeStack(1).push(Type.tType("Loracle/aurora/ncomp/tree/SyntaxWalker;")).toArray()),
                            Identifier.lookup("traverse"),
                            new IdentifierStack(1).push(Identifier.lookup("walker")).toArray(),
                            new IdentifierStack(0).toArray(),
                            new CompoundStatement(0,
                                                  new StatementStack(4)
                                                  .push(superTraverseCall)
                                                  .push(new ExpressionStatement(0, null))
                                                  .push(transformer.slotRemapStatements.toArray())
                                                  .push(new ExpressionStatement(0, null))
                                                  .toArray()));
        // traverseInstance is linked after traverse, so the caller receives both methods as one
        // chain headed by traverse.
        tmeth.setNextField(instField);
        return tmeth;
    }

    /**
     * Produces fieldName = (FieldType) walker.follow(fieldName); where the cast type is looked up
     * from the string form of the field type's name. For a field expr whose type name is
     * Expression, it reads expr = (Expression) walker.follow(expr).
     */
    public Statement makeFollowFieldStatement(FieldDefinition fieldToFollow) {
        Identifier fieldName=fieldToFollow.getName();
        Identifier fieldType=Identifier.lookup(""+fieldToFollow.getType().getName());
        return 
            new ExpressionStatement
                (0, new AssignExpression(0,
                                         new IdentifierExpression(0, fieldName),
                                         new CastExpression(0, new IdentifierExpression(0, fieldType),
                                                            new MethodExpression(0,
                                                                                 new IdentifierExpression(0, Identifier.lookup("walker")),
                                                                                 Identifier.lookup("follow"),
                                                                                 new ExpressionStack(1)
                                                                                 .push(new IdentifierExpression(0, fieldName))
                                                                                 .toArray()))));
    }

}
