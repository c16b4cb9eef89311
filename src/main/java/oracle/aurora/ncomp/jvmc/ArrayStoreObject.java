package oracle.aurora.ncomp.jvmc;

/**
 * Stores a reference into an array of references (aastore); its macro also checks that the
 * value fits the array.
 */
class ArrayStoreObject extends ArrayStore {

  ArrayStoreObject(int op, int pop, String name) {
    super(op, pop, name);
  }
}
