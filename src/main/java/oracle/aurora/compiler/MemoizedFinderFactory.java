package oracle.aurora.compiler;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Wraps another FinderFactory with MemoizedFinder wrappers 
 * This ensures the result is only cached for one source. Also, it closes
 * the wrapped factory when closed.
 */
public class MemoizedFinderFactory implements FinderFactory  {

  FinderFactory farFactory;

  Hashtable finderCache;
  Hashtable memoizedCache;
  ClassFinder nullFinder;
  
  public MemoizedFinderFactory(FinderFactory farFactory) {
    this.farFactory = farFactory;
    finderCache = new Hashtable(51);
    memoizedCache = new Hashtable(51);
  }

  /**
   * Each source gets one finder and one memoizing wrapper, so repeat calls share one cache. The
   * null source has its own cached finder.
   */
  public ClassFinder finder(ExternalEntity source) {
    ClassFinder f;
    if (source == null) {
      if (nullFinder == null)
        nullFinder = farFactory.finder(null);
      f = nullFinder;
    } else {
      f = ((ClassFinder)finderCache.get(source));
      if (f == null) {
        f = farFactory.finder(source);
	finderCache.put(source, f);
      }
    }
    // Wrappers are keyed by finder, so sources that get an equal finder share one cache.
    MemoizedFinder m = (MemoizedFinder)memoizedCache.get(f);
    if (m == null) {
      m = new MemoizedFinder(f);
      memoizedCache.put(f, m);
    }
    return m;
  }
  
  public void close() {
    // Finders cached by source and nullFinder are closed; the wrappers are not.
    Enumeration finders = finderCache.elements();
    while (finders.hasMoreElements()) {
      ClassFinder f = (ClassFinder)finders.nextElement();
      f.close();
    }
    if (nullFinder != null)
      nullFinder.close();
    farFactory.close();
  } 
}
