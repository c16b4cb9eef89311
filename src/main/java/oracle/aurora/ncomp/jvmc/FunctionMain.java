/*
 * Builds, as a syntax tree, the C main function of a statically translated program and prints it.
 * make assembles a SourceField named main taking argc and an argv_t pointer; its body declares and
 * initializes the context env, runs one init call per translated class inside a nested block, then
 * calls run(env). makeClassInitCalls derives each init function's name from the class and passes
 * env to it, in the order of the array. makePrototypes separately gives one ClassInitFunction
 * prototype per class in the same order. The command-line main looks up each argument through
 * XrefBinaryClass in a new BatchEnvironment and prints the result via Syntax.toString.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.BatchEnvironment;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;

/*
    Builds the main function that sets up the static-translation
    environment and calls the initialization function of each
    translated class.

    The generated function looks like:

    void main(int argc, argv_t *argv)
    {
            DECLARE_CONTEXT(env);
            INIT_CONTEXT(env);
            {
                    class initializer calls
            }
            run(env);
    }
*/
public class FunctionMain
{
private static Statement[] makeClassInitCalls(TranslatedClass tcs[])
{
    int n = tcs.length;
    Statement call[] = new Statement[n];

    for (int i = 0; i < n; i++) {
        TranslatedClass tc = tcs[i];
        // Each init function name is the class's P-name plus "__init", turned into a C identifier
        // by JavaName.toC.
        Identifier id = Identifier.lookup(JavaName.toC(tc.getPName() + "__init"));
        call[i] =
            new ExpressionStatement(
                0, new MethodExpression(
                    0, null, id, new ExpressionStack(1).
                        push(new IdentifierExpression(0, Identifier.lookup("env"))).toArray()));
    }

    return call;
}

public static FieldDefinition[] makePrototypes(TranslatedClass tcs[], Environment env)
{
    int n = tcs.length;
    FieldDefinition prototype[] = new FieldDefinition[n];

    for (int i = 0; i < n; i++) {
        TranslatedClass tc = tcs[i];
        // Entry i is the prototype for tcs[i], so the array lines up with the init calls.
        prototype[i] = ClassInitFunction.prototype(tc, env);
    }

    return prototype;
}

private static Statement[] makeBody(TranslatedClass tcs[])
{
    Statement init[] = makeClassInitCalls(tcs);
    return init;
}

public static FieldDefinition make(TranslatedClass tcs[], Environment env)
{
    Statement body[] = makeBody(tcs);
    // The body order matters: env must be declared and initialized before the class init calls
    // that receive it, and every class is initialized in array order before run(env).
    return new SourceField(
        env, null, 
        "\n" +
        "\n" +
        "main entry point\n" +
        "\n", 0,
        Type.tMethod(Type.tType("V"), new TypeStack(2).
            push(Type.tType("I")).
            push(Type.tType("Loracle/aurora/ncomp/jvmc/argv_t;")).toArray()),
        Identifier.lookup("main"),
        new IdentifierStack(2).push(Identifier.lookup("argc")).push(Identifier.lookup("argv")).toArray(),
        new IdentifierStack(0).toArray(),
        new CompoundStatement(
            0, new StatementStack(4).
            push(new ExpressionStatement(
                0, new MethodExpression(
                    0, null, 
                    Identifier.lookup("DECLARE_CONTEXT"), new ExpressionStack(1).
                    push(new IdentifierExpression(0, Identifier.lookup("env"))).toArray()))).
            push(new ExpressionStatement(
                0, new MethodExpression(
                    0, null, 
                    Identifier.lookup("INIT_CONTEXT"), new ExpressionStack(1).
                    push(new IdentifierExpression(0, Identifier.lookup("env"))).toArray()))).
            push(new CompoundStatement(0, new StatementStack(1).
                push(body).
                toArray())).
            push(new ExpressionStatement(
                0, new MethodExpression(
                    0, null,
                    Identifier.lookup("run"), new ExpressionStack(1).
                    push(new IdentifierExpression(0, Identifier.lookup("env"))).
                    toArray()))).
            toArray()));
}

/**
 * Each argument is a class name resolved through XrefBinaryClass; with no arguments the generated
 * main has an empty init block.
 */
public static void main(String args[])
{
    TranslatedClass tcs[] = new TranslatedClass[args.length];
    BatchEnvironment env = new BatchEnvironment();

    for (int i = 0; i < args.length; i++) {
        String pName = args[i];
        tcs[i] = new TranslatedClass(XrefBinaryClass.lookup(pName, env));
    }

    System.out.println(Syntax.toString(make(tcs, env)));
}
}
