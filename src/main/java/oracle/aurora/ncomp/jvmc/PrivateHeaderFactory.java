package oracle.aurora.ncomp.jvmc;

/**
 * Makes the private headers of the translated classes (see ByNeedPrivateHeader).
 */
public class PrivateHeaderFactory {
  private Translator translator;
  private PrivateHeader prototype;

  public PrivateHeaderFactory(Translator translator) {
    this.translator = translator;
    prototype = ByNeedPrivateHeader.makePrototype();
  }

  /** A new header of the prototype's kind, built for the class. */
  public PrivateHeader makePrivateHeader(TranslatedClass tc) {
    PrivateHeader header = prototype.cloneNewPrivateHeader();
    header.build(tc, translator);
    return header;
  }
}
