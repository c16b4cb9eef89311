package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;

/**
 * The Moss keywords of an object description:
 * (define_object name (desc "...") (super joe_obj) (abstract? t/f) (slots ...)).
 */
class Symbol extends MossName {
  static Identifier define_object = make("define_object");
  static Identifier desc          = make("desc");
  static Identifier superId       = make("super");
  static Identifier joe_obj       = make("joe_obj");
  static Identifier abstract_qm   = make("abstract?");
  static Identifier slots         = make("slots");
}
