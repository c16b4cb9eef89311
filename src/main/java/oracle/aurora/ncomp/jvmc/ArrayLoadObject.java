package oracle.aurora.ncomp.jvmc;

/**
 * Loads a reference from an array of references (aaload).
 */
class ArrayLoadObject extends ArrayLoad {

  ArrayLoadObject(int op, String pushType, String name) {
    super(op, pushType, name);
  }
}
