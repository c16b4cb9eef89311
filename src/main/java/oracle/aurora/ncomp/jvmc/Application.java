package oracle.aurora.ncomp.jvmc;

import java.util.Hashtable;

/**
 * The program being translated: the classes the translator loaded (those named on the command
 * line, of the packages or the module given, or with -enclosure all they depend on), each
 * translated to its C file and headers, and what they share: the string constants of the
 * application (with -enclosure, see CConstantPool) and the classes whose layout the translated
 * code depends on (-fragile).
 */
public class Application extends Unit {

  /** The header of the runtime that every generated C file includes. */
  public static String commonIncludeFileName = "jtc";

  public Application(TranslationConfiguration configuration) {
    super(configuration);
  }

  private CConstantPool constantPool = null;
  public CConstantPool getConstantPool() {
    if (constantPool == null) constantPool = new CConstantPool();
    return constantPool;
  }

  /** The classes whose public headers translated classes include; each is its own key. */
  private Hashtable fragileClasses = null;
  public Hashtable getFragileClasses() {
    if (fragileClasses == null) fragileClasses = new Hashtable();
    return fragileClasses;
  }

  public void translate(Translator translator) {
    TranslatedClass[] classes = translator.getLoadedClasses();
    // all declarations first: the code of a method may call those of any class loaded
    for (int i = 0; i < classes.length; i++) {
      for (int j = 0; classes[i] != null && j < classes[i].getAllMethods().length; j++) {
        classes[i].getAllMethods()[j].preTranslate(translator);
      }
    }
    for (int i = 0; i < classes.length; i++) {
      if (classes[i] != null) {
        classes[i].translate(translator);
      }
    }
    // The shared string constants: their table is filled as the classes are translated.
    if (getConstantPool().getItems().size() > 0) {
      getConstantPool().translate(translator);
    }
  }
}
