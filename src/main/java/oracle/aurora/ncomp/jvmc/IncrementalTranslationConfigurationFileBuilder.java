/*
 * Produces two outputs from one array of translated classes: a config.txt source file with a
 * descriptor per class, and an ncdll C file that defines a string table of the same details, ended
 * by a terminating entry. The environment, both files, the element stack and the descriptors are
 * each built lazily on first get and then cached. Building the descriptors fills the element stack
 * as a side effect, so make() must run before makeDLLTableCFile(), or the table holds only the
 * terminator.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.SourceFile;
import oracle.aurora.ncomp.tree.ArrayExpression;
import oracle.aurora.ncomp.tree.CastExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.Splicer;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.cpp.Include;
import oracle.aurora.ncomp.tree.documentation.Documentation;

public class IncrementalTranslationConfigurationFileBuilder {

  /**
   * Name of the C array variable defined in the generated table file.
   */
  static Identifier classNameTableName =
    Identifier.lookup("jon_ncomp_dynamic_load_class_table");

  private TranslatedClass[] classes = null;
  public void setClasses(TranslatedClass[] array) {
    classes = array;
  }
  public TranslatedClass[] getClasses() {
    return classes;
  }

  private Translator translator = null;
  public void setTranslator(Translator trans) {
    translator = trans;
  }
  public Translator getTranslator() {
    return translator;
  }

  private Environment env = null;
  public Environment getEnv() {
    // Taken lazily from the translator, so setTranslator must have been called first; the
    // constructor does this.
    if (env == null) {
      env = computeEnv();
    }
    return env;
  }
  protected Environment computeEnv() {
    return getTranslator().getEnv();
  }

  private SourceFile ConfigFile = null;
  public SourceFile getConfigFile() {
    if (ConfigFile == null) {
      ConfigFile = computeConfigFile();
    }
    return ConfigFile;
  }
  protected SourceFile computeConfigFile() {
    return new SourceFile("config.txt", (Documentation)null);
  }

  private CFile DLLTableCFile = null;
  public CFile getDLLTableCFile() {
    if (DLLTableCFile == null) {
      DLLTableCFile = computeDLLTableCFile();
    }
    return DLLTableCFile;
  }
  /**
   * Creates the ncdll file with its descriptive text only; the include and the table are added by
   * makeDLLTableCFile.
   */
  protected CFile computeDLLTableCFile() {
    return new CFile
      ("ncdll",
       "Pre-translated classes for dynamic linking.",
       "Defines table of names of pre-translated classes and \n" +
       "corresponding DLL names, method function pointer initializer names,\n" +
       "and C file names.\n" +
       "On platforms supporting dynamic linkage these classes are not statically linked into the image\n" +
       "and must be dynamically linked-in at runtime.\n"
       );

  }

  public IncrementalTranslationConfigurationFileBuilder
    (TranslatedClass[] classes, Translator translator) {
    setClasses(classes);
    setTranslator(translator);
  }

  /**
   * Adds the cached descriptors to the config file on every call; the descriptors themselves are
   * computed only once.
   */
  public SourceFile make() {
    getConfigFile().add(getClassDescriptors());
    return getConfigFile();
  }

  protected Syntax makeIncludes() {
    return new Include("ncomp runtime", "jtc");
  }

  /**
   * Each call adds another include and another table to the same cached file.
   */
  public SourceFile makeDLLTableCFile() {
    getDLLTableCFile()
      .add(makeIncludes())
      .add(makeClassNameTable());

    return getDLLTableCFile();
  }

  /** Builds the class name table, terminated by a null entry */
  protected SourceField makeClassNameTable() {
     // Copies the entries that pushInto placed on the stack, four per class, so three classes give
     // twelve entries, which are then followed by a jtc_text_star cast of integer 0 as the
     // terminating entry.
     Expression[] elements = getArrayElements().toArray();
    return new SourceField
      (0, null, null, 0,
       Type.tType("Loracle/aurora/ncomp/jvmc/jtc_text_star_array;"), classNameTableName,
       null, null,
       new ArrayExpression
       (0,
        new ExpressionStack(2).
        push(elements).
          push(new CastExpression(0,
                                  new IdentifierExpression
                                  (0, Identifier.lookup("jtc_text_star")),
                                  new IntExpression(0))).toArray()));
  }

  private ExpressionStack          arrayElements = null;
  public void setArrayElements(ExpressionStack stack ) {
    arrayElements = stack;
  }
  public ExpressionStack getArrayElements() {
    if (arrayElements == null) {
      arrayElements = computeArrayElements();
    }
    return arrayElements;
  }
  protected ExpressionStack computeArrayElements() {
    return new ExpressionStack(3*getClasses().length);
  }

  private Syntax classDescriptors = null;
  public void setClassDescriptors(Syntax s ) {
    classDescriptors = s;
  }
  public Syntax getClassDescriptors() {
    if (classDescriptors == null) {
      classDescriptors = computeClassDescriptors();
    }
    return classDescriptors;
  }

  protected Syntax computeClassDescriptors() {
    Splicer splicer = new Splicer();
    NameMapper names = getTranslator().getNameMapper();
    int j;

    TranslatedClass[] arr = getClasses();
    // A null class array yields an empty splicer and pushes nothing, so the table then holds only
    // the terminator.
    if (arr!=null) {
      for ( j=0 ; j<arr.length ; j++ ) {
        TranslatedClass tc = arr[j];
        ClassDefinition def = tc.getClassDefinition();
        // Each class gets one descriptor for the config file and also pushes its four strings onto
        // the shared element stack; the name comes from the class definition, and the library and
        // init-function names from the translator's NameMapper.
        IncrementalTranslationConfigurationClassInfo info =
          new IncrementalTranslationConfigurationClassInfo
            (def.getName(),
             tc.getOutputCSourceFileName(getTranslator()),
             names.classLibraryLogicalName(def),
             names.classFptrFunc(def));
        splicer.add(info);
        info.pushInto(getArrayElements());
      }
    }
    return splicer;
  }
}
