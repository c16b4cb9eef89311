package oracle.aurora.ncomp.jvmc;

/**
 * The private header of a translated class, included by its C file only.  Each kind of private
 * header is made by cloning its prototype (see PrivateHeaderFactory).
 */
public abstract class PrivateHeader extends HeaderFileBuilder {
  protected PrivateHeader() { super(); }

  public abstract PrivateHeader cloneNewPrivateHeader();
}
