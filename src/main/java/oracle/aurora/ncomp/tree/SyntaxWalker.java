package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;

/**
 * An implementation of this interface can walk a Syntax tree.
 */

public interface SyntaxWalker {
    /**
     * Gets notified every time we want to walk into a new instance
     */
    Syntax instanceToTraverse(Syntax instance);

    /**
     * Gets notified every time we enter a new collection of instances
     */
    void enter(Syntax instance);

    /**
     * Gets notified every time we exit from a new collection of instances
     */
    void exit(Syntax instance);

    boolean follow(boolean value);
    int     follow(int value);
    long    follow(long value);
    float   follow(float value);
    double  follow(double value);
    Object  follow(Object value);

    Syntax              follow(Syntax instance);
     Expression          follow(Expression expr);
    Statement           follow(Statement statement);
    Identifier		follow(Identifier identifier);
    Type                follow(Type type);
    FieldDefinition     follow(FieldDefinition field);
    ClassDefinition     follow(ClassDefinition clazz);
    ClassDeclaration    follow(ClassDeclaration declaration);

    Expression[]            follow(Expression[] a);
     Statement[]             follow(Statement[] a);
}
