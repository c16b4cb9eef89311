/*
 * Caches effective methods in nested DiscriminatorTables keyed by argument classes. Every base get
 * returns null, so subclasses override the arity they dispatch on; GenericFunction fills the cache
 * through encacheUsingClasses and clears it through flushCache.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

public class Discriminator {
  DiscriminatorTable table = new DiscriminatorTable();

  public Object get() {return null;}
  public Object get(Object x1) {return null;}
  public Object get(Object x1, Object x2) {return null;}
  public Object get(Object x1, Object x2, Object x3) {return null;}

  public Object get(Object[] xs) {return null;}

  // Builds one nested table level per argument class; the last level maps to the method.
  void encacheUsingClasses(Class[] classes, DynamicMethod dm) {
    DiscriminatorTable tabaux = table;
    // With one class the loop is skipped and that class maps straight to the method; classes needs
    // at least one entry.
    int last = classes.length - 1;
    for (int i = 0; i < last; i += 1) {
      Object tabauxobj = tabaux.get(classes[i]);
      if (tabauxobj == null) {
	DiscriminatorTable newTabaux = new DiscriminatorTable();
	tabaux.put(classes[i], newTabaux);
	tabaux = newTabaux;
      } else {
	tabaux = (DiscriminatorTable) tabauxobj;
      }
    }
    tabaux.put(classes[last], dm);
  }

  boolean cacheIsEmpty() {
    return table.size() == 0;
  }

  final void flushCache() {
    table.clear();
  }
}
