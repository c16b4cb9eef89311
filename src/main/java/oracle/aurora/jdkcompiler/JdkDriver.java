package oracle.aurora.jdkcompiler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.lang.model.SourceVersion;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticListener;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;

import oracle.aurora.compiler.ClassFinder;
import oracle.aurora.compiler.CompilerInterface;
import oracle.aurora.compiler.ErrorPosition;
import oracle.aurora.compiler.ErrorReporter;
import oracle.aurora.compiler.ExternalEntity;
import oracle.aurora.compiler.QName;
import oracle.aurora.compiler.TooManyErrorsException;
import oracle.aurora.util.classfile.Dig;
import oracle.aurora.util.classfile.Raw;

/**
 * Compiles Java sources through a compiler interface with the JDK's
 * compiler (javax.tools): the sources are read from their entities, the
 * classes and sources they use are found through the interface's finder,
 * the classes are written to its destinations and the compiler's
 * diagnostics go to its error reporter.
 * <p>
 * A finder finds by name only, while the compiler asks for the contents
 * of packages; so before compiling, the names that the sources spell (and
 * the sources found, and the classes found refer to) are looked for in
 * the packages that they spell, and the packages hold what was found.
 * The running JDK's own packages come from the JDK.
 * <p>
 * Options: -g... goes to the compiler;
 * -encoding e reads the sources that have no encoding of their own in e;
 * -checkfilename=false lets a public class stand in a source of another
 * name; the others go to the interface's interpretArg.
 */
public class JdkDriver {

  static final String IDENTIFIER = "\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*";
  static final Pattern NAME = Pattern.compile(IDENTIFIER + "(\\s*\\.\\s*" + IDENTIFIER + ")*");
  static final Pattern DECLARATION = Pattern.compile(
    "\\b(?:package|import)\\s+(?:static\\s+)?(" + NAME + ")\\s*(?:;|\\.\\s*\\*)");
  static final Pattern DESCRIPTOR = Pattern.compile("L([\\p{javaJavaIdentifierPart}/]+);");
  static Hashtable systemPackages;

  CompilerInterface face;
  String programName;
  Vector javacOptions = new Vector();
  String encoding;
  boolean checkFileName = true;
  boolean reporting = true;

  ClassFinder finder;
  Hashtable packages = new Hashtable();	// package -> Vector of Entity found there
  Hashtable tried = new Hashtable();	// names looked for
  Vector words = new Vector();
  Vector packageNames = new Vector();
  Hashtable seen = new Hashtable();	// the words and package names

  public JdkDriver(CompilerInterface face, String programName) {
    this.face = face;
    this.programName = programName;
  }

  public boolean compile(String[] options, ExternalEntity[] sources) {
    Vector all = new Vector();
    for (int x = 0; x < sources.length; x++)
      all.addElement(sources[x]);

    int argc = 0;
    while (argc < options.length) {
      String arg = options[argc];
      if (arg.startsWith("-g")) {
	javacOptions.addElement(arg);
	argc++;
      } else if (arg.equals("-encoding") && argc + 1 < options.length) {
	encoding = options[argc + 1];
	argc += 2;
      } else if (arg.startsWith("-checkfilename=")) {
	checkFileName = arg.endsWith("=true");
	argc++;
      } else {
	int next = face.interpretArg(options, argc, all);
	// an unknown name the interface has reported itself
	if (next == argc && arg.startsWith("-"))
	  report(null, ErrorReporter.ErrorLevel, programName + ": invalid option " + arg);
	if (next <= argc)
	  return false;
	argc = next;
      }
    }

    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    if (javac == null) {
      report(null, ErrorReporter.ErrorLevel, programName + ": this Java runtime has no compiler");
      return false;
    }
    boolean ok = true;
    Vector units = new Vector();
    addPackage("");
    for (int x = 0; x < all.size(); x++) {
      ExternalEntity source = (ExternalEntity) all.elementAt(x);
      if (finder == null)
	finder = face.getFinderFactory().finder(source);
      if (face instanceof SqljInterface)
	source = ((SqljInterface) face).translate(source);
      if (source == null) {
	ok = false;
	continue;
      }
      Entity unit = new Entity(source, null, JavaFileObject.Kind.SOURCE);
      try {
	scan(unit.getCharContent(true).toString());
	units.addElement(unit);
      } catch (IOException ex) {
	report(null, ErrorReporter.ErrorLevel, unit.getName() + ": " + ex);
	ok = false;
      }
    }
    if (units.isEmpty())
      return ok;
    gather();

    javacOptions.addElement("-proc:none");
    DiagnosticListener listener = new DiagnosticListener() {
	public void report(Diagnostic d) {
	  JdkDriver.this.report(d);
	}
      };
    JavaFileManager files = new Files(javac.getStandardFileManager(listener, null, null));
    ok = javac.getTask(face.getLog(), files, listener, javacOptions, null, units)
      .call().booleanValue() && ok;
    try {
      files.close();
    } catch (IOException ex) {
    }
    return ok;
  }

  // ------------------------------------------------------------ finding

  /**
   * Looks for every word in every package until nothing new turns up.
   */
  void gather() {
    boolean more = true;
    while (more) {
      more = false;
      for (int p = 0; p < packageNames.size(); p++) {
	String pkg = (String) packageNames.elementAt(p);
	for (int w = 0; w < words.size(); w++)
	  more |= consider(pkg.length() == 0 ? (String) words.elementAt(w)
			   : pkg + "." + words.elementAt(w));
      }
    }
  }

  /**
   * Looks for the class of that name once; a class found brings in the
   * classes it refers to, a source found its words.
   * @return true when a source was found
   */
  boolean consider(String name) {
    if (finder == null || tried.put(name, name) != null)
      return false;
    int dot = name.lastIndexOf('.');
    String pkg = dot < 0 ? "" : name.substring(0, dot);
    if (isSystemPackage(pkg))
      return false;
    ExternalEntity e = finder.find(new QName(name));
    if (e == null || !(e.isKind(ExternalEntity.SOURCE) || e.isKind(ExternalEntity.CLASSFILE)))
      return false;
    Entity found = new Entity(e, name, e.isKind(ExternalEntity.SOURCE)
			      ? JavaFileObject.Kind.SOURCE : JavaFileObject.Kind.CLASS);
    Vector in = (Vector) packages.get(pkg);
    if (in == null)
      packages.put(pkg, in = new Vector());
    in.addElement(found);
    try {
      if (found.getKind() == JavaFileObject.Kind.SOURCE) {
	scan(found.getCharContent(true).toString());
	return true;
      }
      references(e);
    } catch (Exception ex) {
      // the compiler reports what it can't read
    }
    return false;
  }

  /**
   * The classes that a class file names: its class constants and the
   * classes in its descriptors.
   */
  void references(ExternalEntity e) throws Exception {
    InputStream in = e.getStream();
    Raw.Class raw;
    try {
      raw = new Raw.Class(in);
    } finally {
      in.close();
    }
    Dig.ConstantPool pool = new Dig(raw).getClazz().getConstants();
    for (int x = 1; x < raw.poolCount; x++) {
      String name = pool.getClass(x);
      if (name != null && name.charAt(0) != '[')
	consider(name.replace('/', '.'));
      else if (pool.getConstantType(x) == Raw.JavaConstants.CONSTANT_Utf8) {
	Matcher m = DESCRIPTOR.matcher((String) raw.constantPool[x].info);
	while (m.find())
	  consider(m.group(1).replace('/', '.'));
      }
    }
  }

  /**
   * The words and the packages that a source spells: a.b.C gives the words
   * a, b and C and the packages a and a.b; "package a;" and "import a.*;"
   * the package a.
   */
  void scan(String text) {
    Matcher d = DECLARATION.matcher(text);
    while (d.find())
      addPackage(d.group(1).replaceAll("\\s", ""));
    Matcher m = NAME.matcher(text);
    while (m.find()) {
      String[] parts = m.group().split("\\s*\\.\\s*");
      String prefix = "";
      for (int x = 0; x < parts.length; x++) {
	if (seen.put(" " + parts[x], parts[x]) == null)
	  words.addElement(parts[x]);
	if (x > 0)
	  addPackage(prefix);
	prefix = x == 0 ? parts[x] : prefix + "." + parts[x];
      }
    }
  }

  void addPackage(String pkg) {
    if (seen.put(pkg, pkg) == null)
      packageNames.addElement(pkg);
  }

  /**
   * A package of the running JDK.
   */
  static synchronized boolean isSystemPackage(String pkg) {
    if (systemPackages == null) {
      systemPackages = new Hashtable();
      Iterator modules = ModuleLayer.boot().modules().iterator();
      while (modules.hasNext()) {
	Iterator names = ((Module) modules.next()).getPackages().iterator();
	while (names.hasNext()) {
	  Object name = names.next();
	  systemPackages.put(name, name);
	}
      }
    }
    return systemPackages.containsKey(pkg);
  }

  // ------------------------------------------------------------ reporting

  void report(Diagnostic d) {
    int level;
    switch (d.getKind()) {
    case ERROR:
      level = ErrorReporter.ErrorLevel;
      break;
    case WARNING:
    case MANDATORY_WARNING:
      level = ErrorReporter.WarnLevel;
      break;
    default:
      level = ErrorReporter.InfoLevel;
    }
    Object source = d.getSource();
    report(new Position(d, source instanceof Entity ? (Entity) source : null),
	   level, d.getMessage(null));
  }

  void report(ErrorPosition where, int level, String text) {
    if (!reporting)
      return;
    try {
      face.getReporter().report(where == null ? ErrorPosition.none() : where, level, text);
    } catch (TooManyErrorsException ex) {
      reporting = false;
    }
  }

  /**
   * Where a diagnostic points: line numbers from 0, columns from 1.
   */
  static class Position extends ErrorPosition {
    Diagnostic d;
    Entity file;
    String line;
    int column;

    Position(Diagnostic d, Entity file) {
      this.d = d;
      this.file = file;
      String text = file == null ? null : file.content;
      int pos = (int) d.getPosition();
      column = (int) d.getColumnNumber();
      if (text != null && pos >= 0 && pos <= text.length()) {
	int start = text.lastIndexOf('\n', pos - 1) + 1;
	int end = text.indexOf('\n', start);
	line = text.substring(start, end < 0 ? text.length() : end);
	if (line.endsWith("\r"))
	  line = line.substring(0, line.length() - 1);
	column = pos - start + 1;
      }
    }

    public int getLine() {
      return d.getLineNumber() == Diagnostic.NOPOS ? -1 : (int) d.getLineNumber() - 1;
    }

    public int getColumn() {
      return column;
    }

    public int getAbsolute() {
      return (int) d.getPosition();
    }

    public ExternalEntity getSource() {
      return file == null ? null : file.entity;
    }

    public String getLineString() {
      return line;
    }
  }

  // ------------------------------------------------------------ files

  static URI uri(String name, JavaFileObject.Kind kind) {
    try {
      return new URI("entity", null, "/" + name.replace('.', '/') + kind.extension, null);
    } catch (URISyntaxException ex) {
      throw new IllegalArgumentException(name);
    }
  }

  /**
   * An entity as the compiler reads it; binaryName is the name it was
   * found under, null for the sources given.
   */
  class Entity extends SimpleJavaFileObject {
    ExternalEntity entity;
    String binaryName;
    String content;

    Entity(ExternalEntity entity, String binaryName, JavaFileObject.Kind kind) {
      super(uri(binaryName != null ? binaryName : entity.getQualifiedName().getName(), kind),
	    kind);
      this.entity = entity;
      this.binaryName = binaryName;
    }

    public String getName() {
      return entity.getPath();
    }

    public CharSequence getCharContent(boolean ignoreEncodingErrors) throws IOException {
      if (content == null) {
	InputStream in = encoding == null || entity.getEncoding() != null ? null
	  : entity.getStream();
	Reader r;
	try {
	  r = in != null ? new InputStreamReader(in, encoding) : entity.getReader();
	} catch (IOException ex) {
	  if (in != null)
	    in.close();
	  throw ex;
	}
	if (r == null)
	  throw new IOException("no text");
	StringBuffer text = new StringBuffer();
	char[] buf = new char[4096];
	int count;
	try {
	  while ((count = r.read(buf)) > 0)
	    text.append(buf, 0, count);
	} finally {
	  r.close();
	}
	content = text.toString();
      }
      return content;
    }

    public InputStream openInputStream() throws IOException {
      return entity.getStream();
    }

    /**
     * The last part of the entity's name; any class name when
     * -checkfilename=false.
     */
    public boolean isNameCompatible(String simpleName, JavaFileObject.Kind kind) {
      if (kind != getKind())
	return false;
      if (!checkFileName)
	return SourceVersion.isIdentifier(simpleName);
      String name = entity.getQualifiedName().getName();
      return name.substring(Math.max(name.lastIndexOf('.'), name.lastIndexOf('/')) + 1)
	.equals(simpleName);
    }
  }

  /**
   * A class the compiler writes, to the interface's destination for it.
   */
  class ClassOutput extends SimpleJavaFileObject {
    String className;
    ExternalEntity source;

    ClassOutput(String className, ExternalEntity source) {
      super(uri(className, JavaFileObject.Kind.CLASS), JavaFileObject.Kind.CLASS);
      this.className = className;
      this.source = source;
    }

    public OutputStream openOutputStream() throws IOException {
      return face.getDestination(source, new QName(className), ExternalEntity.CLASSFILE)
	.getStream();
    }
  }

  /**
   * The JDK's file manager, but the class path (and source path) holds
   * what was found, and the classes go to the interface.
   */
  class Files extends ForwardingJavaFileManager {
    Files(JavaFileManager standard) {
      super(standard);
    }

    public Iterable list(JavaFileManager.Location location, String pkg, Set kinds,
			 boolean recurse) throws IOException {
      if (location != StandardLocation.CLASS_PATH && location != StandardLocation.SOURCE_PATH)
	return super.list(location, pkg, kinds, recurse);
      Vector result = new Vector();
      Vector in = (Vector) packages.get(pkg);
      for (int x = 0; in != null && x < in.size(); x++) {
	Entity e = (Entity) in.elementAt(x);
	if (kinds.contains(e.getKind()))
	  result.addElement(e);
      }
      return result;
    }

    public String inferBinaryName(JavaFileManager.Location location, JavaFileObject file) {
      if (file instanceof Entity)
	return ((Entity) file).binaryName;
      return super.inferBinaryName(location, file);
    }

    public boolean isSameFile(FileObject a, FileObject b) {
      if (a instanceof Entity || b instanceof Entity || a instanceof ClassOutput
	  || b instanceof ClassOutput)
	return a == b;
      return super.isSameFile(a, b);
    }

    public JavaFileObject getJavaFileForOutput(JavaFileManager.Location location,
					       String className, JavaFileObject.Kind kind,
					       FileObject sibling) throws IOException {
      if (location != StandardLocation.CLASS_OUTPUT || !(sibling instanceof Entity))
	return super.getJavaFileForOutput(location, className, kind, sibling);
      return new ClassOutput(className, ((Entity) sibling).entity);
    }
  }
}
