package oracle.aurora.ncomp.jvmc;

/**
 * The public header of a translated class: what the C files of other classes may use of it.
 * Each kind of public header is made by cloning its prototype (see PublicHeaderFactory).
 */
public abstract class PublicHeader extends HeaderFileBuilder {
  protected PublicHeader() { super(); }

  public abstract PublicHeader cloneNewPublicHeader();
}
