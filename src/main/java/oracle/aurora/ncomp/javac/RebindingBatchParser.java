/*
 * Extends BatchParser so that extension packages can hook statements, expressions, fields,
 * top-level declarations, types and identifiers. Each hook looks up the current identifier in its
 * own lazily created ParserExtensionMap and, when an extension is bound, hands parsing to it.
 * Packages are instantiated by class name, either from a spec string or from a companion file
 * beside the source, and are pushed on the extensions stack; parseFile installs them before
 * parsing. A flag chooses whether beginClass builds and registers a full class declaration or
 * reuses one the environment already has.
 */
package oracle.aurora.ncomp.javac;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Stack;

import oracle.aurora.ncomp.jasper.FieldTransformer;
import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassFile;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.ScannerInputStream;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.TopLevel;
import oracle.aurora.ncomp.tree.walkers.TestComputeLexicalProjectionTransformer;

public class RebindingBatchParser extends BatchParser {

  /*
  # The extension packages installed in this parser.
  */
  public Stack extensions;

  /**
   * There is one map per lexical zone, each created on first request by its getter. A map copies
   * the parser's env at creation, so a map created before a later beginClass keeps the earlier
   * environment.
   */
  private ParserExtensionMap identifier;
  private ParserExtensionMap type;
  private ParserExtensionMap statement;
  private ParserExtensionMap expression;
  private ParserExtensionMap field;
  private ParserExtensionMap topLevel;
  private ParserExtensionMap parameter;
  private ParserExtensionMap parameterList;
  private ParserExtensionMap argumentList;

  public RebindingBatchParser() {
    extensions = new Stack();
  }


  public void initialize(Environment env, InputStream in) throws IOException {
      super.initialize(env, in);
  }

  public void initialize(RebindingBatchParser orig) throws IOException {
      super.initialize(orig);
  }

  public ScannerInputStream getInputStream() {
      return in;
  }

  public ParserExtensionMap getIdentifierMap() {
      if (identifier == null)
          identifier   = new ParserExtensionMap(this, env);
      return identifier;
  }

  public ParserExtensionMap getTypeMap() {
      if (type == null)
          type         = new ParserExtensionMap(this, env);
      return type;
  }

  public ParserExtensionMap getStatementMap() {
      if (statement == null)
          statement    = new ParserExtensionMap(this, env);
      return statement;
  }

  public ParserExtensionMap getExpressionMap() {
      if (expression == null)
          expression   = new ParserExtensionMap(this, env);
      return expression;
  }

  public ParserExtensionMap getFieldMap() {
      if (field == null)
          field        = new ParserExtensionMap(this, env);
      return field;
  }

  /**
   * Source fields share the field map, so an extension bound here also answers
   * parseFieldExtension.
   */
  public ParserExtensionMap getSourceFieldMap() {
      return getFieldMap();
  }

  public SourceField parseSourceField() throws SyntaxError, IOException {
      return parseField();
  }

  public ParserExtensionMap getTopLevelMap() {
      if (topLevel == null)
          topLevel     = new ParserExtensionMap(this, env);
      return topLevel;
  }

  public ParserExtensionMap getSourceClassMap() {
      return getTopLevelMap();
  }

  public ParserExtensionMap getParameterMap() {
      if (parameter == null)
          parameter    = new ParserExtensionMap(this, env);
      return parameter;
  }

  public ParserExtensionMap getParameterListMap() {
      if (parameterList == null)
          parameterList= new ParserExtensionMap(this, env);
      return parameterList;
  }

  public ParserExtensionMap getArgumentListMap() {
      if (argumentList == null)
          argumentList= new ParserExtensionMap(this, env);
      return argumentList;
  }

  // -1 is the end-of-file token
  public boolean more() {
    return token != -1;
  }

  public SourceClass getCurrentClass() {
      return sourceClass;
  }

  public void setCurrentClass(SourceClass sourceClass) {
      this.sourceClass = sourceClass;
  }

  /**
   * Saves and restores sourceClass around the inherited parse, so a top level parsed while a class
   * is open leaves that class current.
   */
  public TopLevel parseTopLevel () {
      SourceClass previous = sourceClass;
      TopLevel top = super.parseTopLevel();
      sourceClass = previous;
      return top;
  }

  public String getLastFieldDocComment() {
      return lastFieldDocComment;
  }

  public Identifier parseIdentifier() throws SyntaxError, IOException {
    return super.parseIdentifier(false);
  }

  public RebindingBatchParser extend(ParserExtensionPackage pep) {
    return extend(pep, null);
  }

  /**
   * Packages are pushed without any duplicate check, so extending twice with one package installs
   * it twice.
   */
  public RebindingBatchParser extend(ParserExtensionPackage pep, String  prefix) {
    pep.init(this, prefix);

    extensions.push(pep);

    return this;
  }

  /**
   * The spec is split at its first space: "p.Ext -v" gives name "p.Ext" and args " -v", which init
   * trims. A space at index 0 is not split on, so the whole spec is then the class name. When the
   * environment returns no instance, a message is printed and this parser is returned unchanged.
   */
  public RebindingBatchParser extend(String spec) {
    RebindingBatchParser               p = this;
    String                             args = null, name = spec;
    int                                at;
    ParserExtensionPackage             pep;

    if ((at = name.indexOf(" ")) > 0) {
      args = name.substring(at);
      name = name.substring(0, at);
    }

    if ((pep = (ParserExtensionPackage) env.newClosureInstance(name)) != null) {
      p = extend(pep, args);
    }

    else
        System.out.println("-- extension pack not found: " + name);

    return p;
  }

  /**
   * A null array is a no-op; each entry is extended on its own, so one missing class does not stop
   * the rest.
   */
  public RebindingBatchParser extend(String spec[]) {
    if (spec == null) return this;

    for (int i = 0; i < spec.length; i++) {
      extend(spec[i]);
    }

    return this;
  }

  /**
   * The same package objects are reused: init points each one at this parser. Since the prefix
   * passed is null, each package keeps the prefix it already had.
   */
  public RebindingBatchParser extend(RebindingBatchParser orig) {
    for (Enumeration extensions = orig.getExtensions().elements();
	 extensions.hasMoreElements();
	 ) {

      extend((ParserExtensionPackage) extensions.nextElement());

    }

    return this;
  }

  public RebindingBatchParser extend() {
    extend(getExtensionClassNames());
    return this;
  }

  /**
   * Each call reads the companion file again and pushes its packages again before the inherited
   * parse runs.
   */
  public void parseFile() {
      extend();
      super.parseFile();
  }

  public void parseFileNoExtensions () {
      super.parseFile();
  }

  public int currentToken() {
      return token;
  }

  public void consumeToken(int token) throws SyntaxError, IOException {
      expect(token);
  }

  public Expression parseExpressionInParens() throws SyntaxError, IOException {
      consumeToken(140); // opening parenthesis
      Expression exp = parseExpression();
      consumeToken(141); // closing parenthesis
      return exp;
  }

    /**
     * With pos = (12 << 18) | 40, the shift drops the low 18 bits and yields 12.
     */
    public int getCurrentLineNumber () {
        // the line number is kept in the upper bits of the position
        return pos >>> 18;
    }

    public String getCurrentSourcePosition () {
	return getCurrentClass().getName().getName() + "_AtLine" + getCurrentLineNumber();
    }

  FieldTransformer[] postFieldActions = new FieldTransformer[] {
      new TestComputeLexicalProjectionTransformer(),
  };

  protected TopLevel lastTopLevel;

  public FieldDefinition addField(FieldDefinition f) {

      f = super.addField(f);

      return f;
  }

  protected Stack getExtensions() {
      return extensions;
  }

  /**
   * Unlike the statement, expression, field and top-level hooks, this one and parseTypeExtension
   * do not check that the token is an identifier. They look up idValue as it stands and cast
   * whatever the extension returns.
   */
  protected Identifier identifierValueExtension() throws SyntaxError, IOException {
      ParserExtension ext = getIdentifierMap().extension(idValue);
      return (ext != null)
	  ? (Identifier) ext.parse(idValue)
	  : null;
  }


  protected Type parseTypeExtension() throws SyntaxError, IOException {
      ParserExtension ext = getTypeMap().extension(idValue);
      return (ext != null)
	  ? (Type) ext.parse(idValue)
	  : null;
  }

  /**
   * When buildCompleteClass is off, resolveClass returns the name untouched, so the type is built
   * from the unresolved name.
   */
  public Type findType(Identifier name) {
      return Type.tClass(resolveClass(name));
  }

  // 60 is the identifier token
  protected final Statement parseStatementExtension() throws SyntaxError, IOException {
      // Only an identifier token is looked up, using idValue as the key. A bound extension's
      // result is cast to Statement, so an extension returning another type makes this throw
      // ClassCastException.
      if (token == 60) {
	  ParserExtension ext = getStatementMap().extension(idValue);
	  if (ext != null) return (Statement) ext.parse(idValue);
      }
      
      return (Statement) null;
  }

  protected Expression parseExpressionExtension() throws SyntaxError, IOException {
      if (token == 60) {
	  ParserExtension ext = getExpressionMap().extension(idValue);
	  if (ext != null) return (Expression) ext.parse(idValue);
      }

      return null;
  }

  protected FieldDefinition parseFieldExtension() throws SyntaxError, IOException {
      if (token == 60) {
	  ParserExtension ext = getFieldMap().extension(idValue);
	  if (ext != null) return (FieldDefinition) ext.parse(idValue);
      }

      return null;
  }

  protected Object parseTopLevelExtension() throws SyntaxError, IOException {
      if (token == 60) {
	  ParserExtension ext = getTopLevelMap().extension(idValue);
	  if (ext != null) {
	      // lastTopLevel is overwritten even when the extension returns null, and only a non-null
	      // result is finalized against this parser.
	      lastTopLevel = (TopLevel)ext.parse(idValue);
	      if (lastTopLevel != null) {
		  lastTopLevel.finalize(this);
	      }
	      return lastTopLevel;
	  }
      }
      return null;
  }

  public TopLevel getLastTopLevel() {
      return lastTopLevel;
  }

    protected void endClass(int pos, Identifier name) {
	// Recorded before the inherited endClass runs, so getLastTopLevel returns the class being
	// closed.
	lastTopLevel = sourceClass;
	super.endClass(pos, name);
    }

  /*
  #
  # Classes that want to be inlcuded will be listed in a companion file
  # that will be named with the .jsp extension, one class name per line.
  */

  private String[] getExtensionClassNames() {
      // For source /src/Foo.java the spec is /src/Foo.jsp, and each non-blank line, trimmed, is
      // one class name. A missing file gives null, and a read error keeps the names read so far.
      String specName = getSpecFileName();

      if (specName == null) return null;

      DataInputStream  dataIn;
      String           line = null;
      Stack            classNames = new Stack();

      try {
          dataIn = new DataInputStream(new FileInputStream(specName));
      } catch (IOException e) {
          return null;
      }

      try {
          for (line = dataIn.readLine(); line != null; line = dataIn.readLine()) {

              if ((line = line.trim()) != null && line.length() > 0) {
                  classNames.push(line);
              }
          }
      } catch (IOException ie) {
      } finally {
          try { dataIn.close(); } catch (IOException e) {}
      }

      String assoc[] = new String[classNames.size()];

      classNames.copyInto(assoc);

      return assoc;
  }

  /**
   * Replaces everything after the last dot, so "/a.b/Foo" gives "/a.jsp". A path with no dot, or
   * whose last dot is at index 0, gives null, so no packages are loaded. The source must be a
   * ClassFile or the cast throws.
   */
  private String getSpecFileName() {
      String src = ((ClassFile) env.getSource()).getPath();
      int at;

      return ((at = src.lastIndexOf(".")) > 0)
          ? src.substring(0, at) + ".jsp"
          : null;
  }


    /*
      When the flag is set (the default), beginClass builds and registers
      a complete new class declaration and resolveClass resolves class
      names.  When it is cleared, beginClass reuses the class declaration
      already known to the environment and identifiers are left as they
      are, which lets them resolve themselves later.
    */

    private boolean buildCompleteClassFlag = true;

    public void buildCompleteClass(boolean flag) {
	buildCompleteClassFlag = flag;
    }

    public boolean buildCompleteClass() {
	return buildCompleteClassFlag;
    }

    /**
     * Self-resolvable identifiers are always returned as they are, whatever the flag.
     */
    protected Identifier resolveClass(Identifier cln) {
	if (buildCompleteClass() && !cln.isSelfResolvable())
	    return super.resolveClass(cln);
	else
	    return cln;
    }

    public void importClass(int pos, Identifier clna) {
	super.importClass(pos, clna);
    }

    /**
     * The full branch validates the name, registers the new SourceClass as the definition and adds
     * it to the compilation unit. The other branch does neither and looks up the declaration by
     * package-qualified name, so package a.b with class Foo looks up a.b.Foo. Both branches make
     * env a per-class Environment over toplevelEnv.
     */
    protected void beginClass(int mod, String t, int sLoc, Identifier cln, Identifier sn, Identifier in[]) {
	if (buildCompleteClass()) {
	    ClassDeclaration c = beginClassValidateName(mod, cln);
	    ClassDeclaration s = beginClassFindSuper(sLoc, sn, c);
	    ClassDeclaration inf[] = beginClassFindInterfaces(in);
	    
	    sourceClass = new SourceClass(toplevelEnv, mod, c, t, sLoc, s, inf, imports, pkg);
	    sourceClass.getClassDeclaration().setDefinition(sourceClass, 4);
	    env = new Environment(toplevelEnv, sourceClass);
	    beginClassAddToCompilationUnit(sourceClass);
	} else {
	    Identifier clnFull = (pkg != null) ? Identifier.lookup(pkg, cln) : cln;
	    ClassDeclaration c = env.getClassDeclaration(clnFull);
	    ClassDeclaration s = beginClassFindSuper(sLoc, sn, c);
	    ClassDeclaration inf[] = beginClassFindInterfaces(in);
	    sourceClass = new SourceClass(toplevelEnv, mod, c, t, sLoc, s, inf, imports, pkg);
	    env = new Environment(toplevelEnv, sourceClass);
	}
    }
    
    
}
