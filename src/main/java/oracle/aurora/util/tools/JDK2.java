/*
 * Supplies small collection helpers built on java.util.Hashtable and Enumeration: a Set and a Map
 * that also accept null, an Iterator usable through either iteration interface, and a Sorter for
 * arrays ordered by a supplied Comparator. Null members and keys live in separate fields because
 * Hashtable rejects null keys and values. Map.keySet returns a Set that shares the map's
 * Hashtable, so each view sees the other's changes.
 */
package oracle.aurora.util.tools;

/**
   contains utility classes for the tools (LoadJava, OptionFile)
*/

public class JDK2 {

  /**
   * Returns a value above zero when a belongs after b; Sorter swaps or moves only on such results,
   * so equal elements keep their input order.
   */
  public interface Comparator {
    int compare(Object a, Object b);
  }

  /**
   * Both method pairs advance the same underlying Enumeration.
   */
  public static class Iterator implements java.util.Enumeration {
    java.util.Enumeration e;
    public Iterator(java.util.Enumeration e) {
      this.e = e;
    }
    public boolean hasNext() {return e.hasMoreElements();}
    public Object next() {return e.nextElement();}

    public boolean hasMoreElements() { return hasNext();}
    public Object nextElement() {return next();}


  }

  public static class Set {
    java.util.Hashtable table = new java.util.Hashtable();
    /**
     * Marks null as a member, since it cannot be a Hashtable key; iterator and size cover only the
     * non-null members.
     */
    boolean hasNull;
    
    public Iterator iterator() {
      return new Iterator(table.keys());
    }
    
    public void add(Object o) {
      if (o == null)
	hasNull = true;
      else
	table.put(o, o);
    }
    
    public int size() { return table.size(); }
    
    public boolean contains(Object o) {
      return o == null ? hasNull : table.containsKey(o);
    }

    public boolean remove(Object o) {
      boolean result;
      if (o == null) {
	result = hasNull;
	hasNull = false;
      }
      else {
	Object r = table.remove(o);
	result = r != null;
      }
      return result;
    }

  }

  public static class Map {
    java.util.Hashtable table = new java.util.Hashtable();
    /**
     * Value for the null key; get returns null both for a missing key and for one mapped to null,
     * and a null value under a non-null key makes Hashtable throw NullPointerException.
     */
    Object nullValue;

    public Object get(Object key) {
      return key == null ? nullValue : table.get(key);
    }

    public Object put(Object key, Object value) {
      Object old = get(key);
      if (key == null)
	nullValue = value;
      else
	table.put(key, value);
      return old;
    }
    
    public Object remove(Object key) {
      Object old = get(key);
      if (key == null)
	nullValue = null;
      else
	table.remove(key);
      return old;
    }

    /**
     * The returned Set shares this map's Hashtable, so removing through it removes map entries;
     * the null key is left out because the new set's hasNull starts false.
     */
    public Set keySet() {
      Set set = new Set();
      set.table = table;
      return set;
    }

    public int size() {
      return table.size();
    }
    
  }

  public static class Sorter {
    Comparator comparator;
    Object[] tmp;
    
    public Sorter(Comparator comparator) {
      this.comparator = comparator;
    }
    
    public void sort(Object[] a) {
      sort(a, 0, a.length);
    }
    
    /**
     * Bottom-up merge sort of a[beg, end). For [5,4,3,2,1], the pair swaps give [4,5,2,3,1],
     * increment 2 merges [0,2) with [2,4) into [2,3,4,5,1], and increment 4 merges [0,4) with
     * [4,5) into [1,2,3,4,5]. It is synchronized because tmp is scratch space shared on the
     * instance.
     */
    public synchronized void sort(Object[] a, int beg, int end) {
      // Sized end - beg, which is enough for any left run that merge moves out.
      tmp = new Object[end - beg];

      // swap
      
      for (int x = beg; x + 1 < end; x += 2)
	swap(a, x);
      
      for (int increment = 2; increment < end - beg; increment *= 2) {
	for (int x = beg; x + increment < end; x += increment * 2) {
	  // merge [x, x+increment) with [x+increment, limit)
	  int limit = x + 2 * increment;
	  if (limit > end)
	    limit = end;
	  merge(a, x, x + increment, limit);
	}
      }
    }

    void p(String msg, Object[] a, int beg, int end) {
      System.out.println(msg);
      System.out.print("   ");
      for (int x = beg; x < end; x++)
	System.out.print(" " + x + ":" + a[x]);
      System.out.println();
    }
    
    /**
     * Only the left run is copied to tmp, and the right run is read in place because writes never
     * pass nextB. When the right run ends first, the leftover tmp elements are copied back;
     * otherwise the remaining right elements are already in place. Ties take from tmp.
     */
    void merge(Object[] a, int beg, int mid, int end) {
      // move the first part into tmp
      int lenTmp = mid - beg;
      System.arraycopy(a, beg, tmp, 0, lenTmp);
      
      int nextFill = beg;
      int nextTmp = 0;
      int nextB = mid;
      
      while (nextTmp < lenTmp && nextB < end) {
	if (comparator.compare(tmp[nextTmp], a[nextB]) <= 0)
	  a[nextFill++] = tmp[nextTmp++];
	else
	  a[nextFill++] = a[nextB++];
      }
      while (nextTmp < lenTmp)
	a[nextFill++] = tmp[nextTmp++];
    }
    
    void swap(Object[] a, int x) {
      if (comparator.compare(a[x], a[x + 1]) > 0) {
	Object t = a[x];
	a[x] = a[x + 1];
	a[x + 1] = t;
      }
    }
    
  }
  
  
}
