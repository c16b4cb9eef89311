/*
 * Collects integer hits under a string identifier. Hashing and equality use only the identifier;
 * hits grow from IHZ slots, doubling when full.
 */
package oracle.aurora.util;

class Locator {
  String ident;
  int hits[];
  int sz;
  static final int IHZ = 10;

  Locator(String ident) {
    this.ident = ident;
    this.sz = 0;
  }

  /**
   * For example, the eleventh hit copies the ten slots into a new array of twenty.
   */
  void addHit(int hit) {
    if (hits == null) {
      hits = new int[IHZ];
    } else if ( sz >= hits.length ) {
      int nHits[] = new int[hits.length*2];
      for (int i = 0; i < hits.length; i++)
        nHits[i] = hits[i];
      hits = nHits;
    } 
    hits[sz++] = hit;
  }

  void print() {
    System.out.print(ident+" [ ");
    for (int i = 0; i < sz; i++)
      System.out.print(hits[i] + " ");
    System.out.print("]");
  }

  public int hashCode() {return ident.hashCode();}

  public boolean equals(Object obj) {
    return ident.equals(((Locator)obj).ident);
  }
}
