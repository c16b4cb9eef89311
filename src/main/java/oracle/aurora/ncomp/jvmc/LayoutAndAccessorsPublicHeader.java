/*
 * A public-header variant: after the base build, it attaches a C header file named for the
 * translated class, then builds external declarations, instance layouts with accessors, and
 * accessors, in that order.
 */
package oracle.aurora.ncomp.jvmc;

public
class LayoutAndAccessorsPublicHeader extends PublicHeader {
  protected LayoutAndAccessorsPublicHeader() { super(); }

  /**
   * Both factory methods return a fresh instance, so a prototype can create new headers of this
   * kind.
   */
  public static
  PublicHeader makePrototype () {
    return new LayoutAndAccessorsPublicHeader(); }

  public
  PublicHeader cloneNewPublicHeader () {
    return new LayoutAndAccessorsPublicHeader(); }

  public
  void build (TranslatedClass tc, Translator translator) {
    super.build (tc, translator);
    setFile(new CHeaderFile(
        tc.getOutputPublicHeaderFileName (translator),
        translator.getNameMapper().classPublicHeaderFileToken (tc.getClassDefinition()),
        "external definitions for\n"+
          tc.getClassDefinition()+
          ".",
       "Contains external and/or global declarations and public\n"+
         "accessor forms for "+tc.getClassDefinition()));
    buildExternalDeclarations (tc, translator);
    buildInstanceLayoutsAndAccessors (tc, translator);
    buildAccessors (translator);
    return; }

}
