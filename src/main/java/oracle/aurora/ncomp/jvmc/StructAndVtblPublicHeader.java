package oracle.aurora.ncomp.jvmc;

/**
 * A public header with the instance layout, and the method table struct and accessors of the
 * class, whose virtual method table is computed first.
 */
public abstract class StructAndVtblPublicHeader extends LayoutAndAccessorsPublicHeader {
  protected StructAndVtblPublicHeader() { super(); }

  public
  void build (TranslatedClass tc, Translator translator) {
    tc.ensureVirtualMethodTable (translator);
    super.build (tc, translator);
    return; }
}
