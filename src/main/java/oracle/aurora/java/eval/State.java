/*
 * Holds the environment, parser, documentation configuration, streams and evaluation context
 * shared by the evaluators, each created on first request and then cached. Every getter delegates
 * to an overridable compute method while its field is still null, so a binding is changed by
 * overriding that method or by calling a setter before the first get. The getters chain: the
 * parser needs the configuration, the configuration needs the environment, the environment needs
 * the output stream, and the lexical contexts need the parser.
 */
package oracle.aurora.java.eval;

import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringBufferInputStream;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassPath;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.BatchEnvironment;
import oracle.aurora.ncomp.javac.ClassDeclarationStack;
import oracle.aurora.ncomp.javac.ExtensibleBatchEnvironment;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.RebindingBatchParser;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.Template;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.javadoc.Configuration;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.documentation.Documentation;

/************************************************************/
//
//  State for JavaEvaluators
//
//  Environment and parser state. In evaluators this state is
//  lazy. For instance, BatchEnvironment is not allocated if 
//  we do not call getEnv. 
//  Specialize this state if you need a different binding.
//
/************************************************************/

public class State {

  /**
   * Null means the environment is not yet built; getEnv fills it on first call.
   */
  private BatchEnvironment env = null;

  /**
   * Replaces only the cached field; objects already built from the old environment, such as the
   * configuration, keep their reference to it.
   */
  public void setEnv(BatchEnvironment x) {
    env = x;
  }

  public BatchEnvironment getEnv() {
    if (env == null) env = computeEnv();
    return (env);
  }
 
  protected BatchEnvironment computeEnv() {
    // The environment is initialized with getOut(), so setOut must be called before the first
    // getEnv to change where it writes. The class path comes from the java.class.path system
    // property.
    return (new ExtensibleBatchEnvironment().init(getOut(), new ClassPath(System.getProperty("java.class.path"))));
  }

  /********************/

  private Template parser = null;

  public Template getParser() {
    if (parser == null) parser = computeParser();
    return (parser);
  }

  protected Template computeParser() {
    // Building the parser forces the configuration, and through it the environment, to exist. The
    // parser's initial input is an empty stream.
    return (new Template(new RebindingBatchParser(), 
                getConfiguration().getEnv(),
                new StringBufferInputStream("")));
  }

  /********************/

  private Configuration configuration = null;

  public Configuration getConfiguration() {
    if (configuration == null) configuration = computeConfiguration();
    return (configuration);
  }

  protected Configuration computeConfiguration() {
    // The environment is attached right after the configuration is constructed, forcing it to be
    // built if absent.
    Configuration doc = new Configuration("java eval", null);
    doc.setEnv(getEnv());
    return (doc);
  }

  /********************/

  private InputStream in = null;

  public void setIn(InputStream x) {
    in = x;
  }

  public InputStream getIn() {
    // Defaults to standard input unless setIn was called first.
    if (in == null) in = computeIn();
    return (in);
  }

  protected InputStream computeIn() {
    return (System.in);
  }

  /********************/

  private PrintStream out = null;

  public void setOut(PrintStream x) {
    out = x;
  }

  public PrintStream getOut() {
    if (out == null) out = computeOut();
    return (out);
  }

  protected PrintStream computeOut() {
    return (System.out);
  }

  /*****/

  private SourceClass topLevelLexicalContext = null;

  public SourceClass getTopLevelLexicalContext() {
    if (topLevelLexicalContext == null)
      topLevelLexicalContext = computeTopLevelLexicalContext();
    return (topLevelLexicalContext);
  }

  // Synthetic class oracle.aurora.java.eval.JavaListenerRequestLexicalContext
  // with a single void method requestLexicalContext() as evaluation context
  protected SourceClass computeTopLevelLexicalContext() {
      SourceClass topLevelLexicalContext;
    // Nested Identifier.lookup calls build qualified names: the first chain is the class name, the
    // second java.lang.Object as superclass, and the last the package. The class gets no
    // interfaces, and its one added SourceField has a method type with void result, no parameter
    // types, empty identifier lists and an empty compound body. It reads the env field directly,
    // not getEnv(), so it relies on the environment already existing, as the
    // JavaStatementEvaluator constructor ensures through getConfiguration.
    topLevelLexicalContext =
            new SourceClass(env, 0, new ClassDeclaration(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup("oracle"), Identifier.lookup("aurora")), Identifier.lookup("java")), Identifier.lookup("eval")), Identifier.lookup("JavaListenerRequestLexicalContext"))), new Documentation("generated"), 0, new ClassDeclaration(Identifier.lookup(Identifier.lookup(Identifier.lookup("java"), Identifier.lookup("lang")), Identifier.lookup("Object"))), new ClassDeclarationStack(0).toArray(), null, Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup("oracle"), Identifier.lookup("aurora")), Identifier.lookup("java")), Identifier.lookup("eval"))).add(env, new SourceField(env, null, null, 0, Type.tMethod(Type.tType("V"), new TypeStack(0).toArray()), Identifier.lookup("requestLexicalContext"), new IdentifierStack(0).toArray(), new IdentifierStack(0).toArray(), new CompoundStatement(0, new StatementStack(0).toArray())));
    // Needs the parser, so getParser here builds it if it does not exist yet.
    topLevelLexicalContext.finalize(getParser());
    return (topLevelLexicalContext);
  }
 
  private FieldDefinition memberLexicalContext = null;

  public FieldDefinition getMemberLexicalContext() {
    if (memberLexicalContext == null)
      memberLexicalContext = computeMemberLexicalContext();
    return (memberLexicalContext);
  }

  protected FieldDefinition computeMemberLexicalContext() {
    // The first field is the requestLexicalContext method, the only field added to the synthetic
    // class. JavaStatementEvaluator passes it to EvalWalker as the enclosing member.
    return (getTopLevelLexicalContext().getFirstField());
  }

}
