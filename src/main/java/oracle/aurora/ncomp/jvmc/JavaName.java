package oracle.aurora.ncomp.jvmc;

/**
 * Java names turned into names of the target languages.  C and the C preprocessor tell upper
 * from lower case, so a qualified name only has its dots replaced ("java.lang.Object" gives
 * "java_lang_Object"); Scheme does not, so there each change of case starts a new word
 * ("java.lang.Object" gives "java-lang--object").
 */
public class JavaName {

  private static NameFlattener trivial = new TrivialNameFlattener();
  private static NameFlattener words = new NameFlattener();

  public static String toC(String javaName) {
    return trivial.transform(javaName, '_');
  }

  public static String toCPP(String javaName) {
    return trivial.transform(javaName, '_');
  }

  public static String toScheme(String javaName) {
    return words.transform(javaName, '-');
  }
}
