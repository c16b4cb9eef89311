package oracle.aurora.ncomp.jvmc;

/**
 * Makes the public headers of the translated classes, of the kind the configuration asks for:
 * monolithic (-monolithic), closed world with virtual tables (-vtbls), else instance layouts and
 * accessors.
 */
public class PublicHeaderFactory {
  private Translator translator;
  private PublicHeader prototype;

  public PublicHeaderFactory(Translator translator) {
    this.translator = translator;
    TranslationConfiguration config = translator.getTranslationConfiguration();
    if (config.monolithicMode())
      prototype = MonolithicModePublicHeader.makePrototype();
    else if (config.useVtbls())
      prototype = ClosedWorldPublicHeader.makePrototype();
    else
      prototype = LayoutAndAccessorsPublicHeader.makePrototype();
  }

  /** A new header of the prototype's kind, built for the class. */
  public PublicHeader makePublicHeader(TranslatedClass tc) {
    PublicHeader header = prototype.cloneNewPublicHeader();
    header.build(tc, translator);
    return header;
  }
}
