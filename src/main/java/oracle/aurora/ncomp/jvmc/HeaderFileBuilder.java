package oracle.aurora.ncomp.jvmc;

import java.util.Enumeration;

/** Top level class for C header file creation. This class is meant to be
 *  subclassed for public vs. private header files. */
public class HeaderFileBuilder {

  protected HeaderFileBuilder()  {
  }

  /**
   * Records the class and translator and derives the two flags from the translation configuration;
   * the header content itself is added later by the build steps. A public header is used when the
   * transitive closure is loaded or fragile assumptions are allowed.
   */
  public void build(TranslatedClass tcl, Translator translator)  {
    TranslationConfiguration config = translator.getTranslationConfiguration();
    this.doingStructAccessorsForLocalFields_ = config.emitStructsAndAccessors();
    this.withPublicHeader_ = config.loadTransitiveClosure() || config.useFragileAssumptions();
    this.translator_ = translator;
    this.tcl_ = tcl;
  }


  private boolean doingStructAccessorsForLocalFields_ = false;
  /** Whether on not C header file is accesorable when translating another java class */
  public boolean doingStructAccessorsForLocalFields() {return doingStructAccessorsForLocalFields_;}

  public void doingStructAccessorsForLocalFields(boolean b) {doingStructAccessorsForLocalFields_ = b;}

  private boolean withPublicHeader_ = false;
  /** Tell whether this is for Public or Private header file */
  public boolean withPublicHeader() {return withPublicHeader_;}

  public void withPublicHeader(boolean b) {withPublicHeader_ = b;}


  private CHeaderFile file_ = null;
  /** Header file for this project */
  public void setFile(CHeaderFile file) {file_ = file;}

  public CHeaderFile getFile() {return file_;}

  private Translator translator_ = null;
  /** Translator for this project */
  public void setTranslator(Translator translator) {translator_ = translator;}

  public Translator  getTranslator() {return translator_;}

  private TranslatedClass tcl_ = null;
  /** Java class for this header file */
  public void setTcl(TranslatedClass tcl) {tcl_ = tcl;}

  public TranslatedClass getTcl() {return tcl_;}

  /**
   * The build steps append to getFile(), so setFile must have been called first or they fail on a
   * null file.
   */
  protected void buildExternalDeclarations(TranslatedClass tc, Translator translator) {
    getFile().add(tc.getExternals());
  }

  protected void buildAliases(TranslatedClass tc, Translator translator) {
    getFile().add(tc.getAliases().translate(translator));
  }

  protected void buildClassDesignatorMacros(TranslatedClass tc, Translator translator) {
    InlineCache ic = tc.getInlineCache();
    // build the info about referenced classes
    Enumeration lnk = tc.getClassRefInfo().getTable().elements();
    while (lnk.hasMoreElements()) {
      Object lk = lnk.nextElement();
      // The table may hold nulls and entries of other types; only ClassUseInfoEntry objects are
      // translated.
      if (lk!=null && lk instanceof ClassUseInfoEntry) {
        ClassUseInfoEntry link = (ClassUseInfoEntry)lk;
        // The cache slot is allocated before translating, so the emitted designator can refer to
        // its offset in the class's inline cache.
        link.allocateCache(ic);
        getFile().add(link.translate(translator));
      }
    }
  }

  /**
   * Emits nothing unless struct accessors are enabled. The static struct is skipped when the class
   * has no class fields, and the method table struct is emitted only when vtbls are used.
   */
  protected void buildInstanceLayoutsAndAccessors
    (TranslatedClass tc, Translator translator) {
    if (doingStructAccessorsForLocalFields()) {
      // these get added even when transitive closure is on
      getFile().add
        (translator.makeInstanceTranslator().makeInstanceStructAndAccessors
         ("jtcstruct", translator, tc, tc.getInstanceFields(), tc.getAllInstanceFields(translator)));
      if (tc.getClassFields().length > 0) {
        getFile().add
          (translator.makeInstanceTranslator().makeStaticInstanceStruct
           ("jtcstructStatic", translator, tc, tc.getClassFields()));
      }
      if (translator.getTranslationConfiguration().useVtbls()) {
        getFile().add
          (translator.makeInstanceTranslator().makeMtblStructAndAccessors
           ("jtc_mtbl_struct_", translator, tc,
            tc.getInstanceMethods(), tc.getVirtualTable()));
      }
    }
  }

  /** Whether struct accessors are being built and the class's instance layout is available. */
  protected boolean instanceLayoutIsAvailable(TranslatedClass tc) {
    return doingStructAccessorsForLocalFields() && tc.instanceLayoutIsAvailable();
  }

  protected void buildAccessors(Translator translator) {
    // Empty by default; subclasses may override
  }

  /** Creates head declaration for methods in given class name */
  protected void  buildMethodDeclarations(String className, TranslatedMethod[] methods) {
    // A null array emits nothing; methods that were not translated get no declaration.
    if (methods!=null)  {
      for (int i=0; i<methods.length; i++)  {
        TranslatedMethod method = methods[i];
        if (method.isTranslated()) {
          getFile().add(method.buildMethodDeclaration());
        }
      }
    }
  }

}
