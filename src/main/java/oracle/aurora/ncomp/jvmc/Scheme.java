package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;

/**
 * The Scheme constants the Moss descriptions use: true and false.
 */
class Scheme extends MossName {
  static Identifier t = make("#t");
  static Identifier f = make("#f");
}
