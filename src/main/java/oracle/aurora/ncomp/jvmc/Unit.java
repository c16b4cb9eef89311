/*
 * Holds the configuration, translation environment and object-definitions file of one translation
 * unit. Both the environment and the definitions are computed lazily on first use and can be
 * replaced through the setters. translate does nothing at this level.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.javac.SourceFile;
import oracle.aurora.ncomp.tree.lisp.File;

/** The base class at the top of JVMC's representation of a java source program
 * is <code>Unit</code>. JVMC transformation and translation functions operate on
 * instances of jvmc.Unit.
 */
public class Unit  {
  protected SourceFile computeObjectDefinitions() {
    return new File("moss-defs.sc", " --- moss definitions --- ");
  }

  public SourceFile getObjectDefinitions() {
    // By default this is a lisp File named moss-defs.sc with a header text, created on first call
    // and then kept.
    if (objectDefinitions == null) objectDefinitions = computeObjectDefinitions();
    return objectDefinitions;
  }

  private SourceFile objectDefinitions = null;
  private TranslationConfiguration configuration = null;
  public TranslationConfiguration getConfiguration() { return configuration; }
  protected TranslationEnvironment computeEnv() {
    return configuration.getTranslationEnvironment();
  }
  private TranslationEnvironment env = null;
  public TranslationEnvironment getEnv() {
     // Computed from the configuration on first call, so a configuration must be set by then
     // unless setEnv ran first. A later setConfiguration does not replace an environment that has
     // already been cached.
     if (env==null) env = computeEnv();
     return env;
  }
  Unit(TranslationConfiguration configuration) {
    this.configuration = configuration;
  }

  public void setConfiguration (TranslationConfiguration configuration) {
    this.configuration = configuration;
  }

  public void setEnv(TranslationEnvironment env) { 
    this.env = env;
  }
  public void setObjectDefinitions(SourceFile f) { 
    objectDefinitions = f;
  }

  public void translate(Translator translator) { }

  private static Object temp_1, temp_3;

  private void testHygiene (Object p1, Object[] p2) {
    char[] chars = "-/@$%_.".toCharArray();
    if (chars != null) {
      for (int m=0;m<chars.length; m++) {
        char c = chars[m];
      }
    }
    if (p2 != null) {
      for (int i=0;i<p2.length; i++) {
        Object element = p2[i];
        String dd = "dd";
        Object ll = element;

        if (p2 != null) {
          for (int j =0;j<p2.length; j++) {
            Object l2 = p2[j];
            if (p2 != null) {
              for (int k =0;k<p2.length; k++) {
                Object l3 = p2[k];
                
                temp_3 = dd;
              }
            }
          }
        }
      }
    }
  }
}
