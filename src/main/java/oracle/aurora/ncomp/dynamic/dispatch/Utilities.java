/*
 * Helpers for the dispatch machinery: a subclass test that walks the superclass chain, an in-place
 * quicksort of dynamic methods by compareTo, and a mapping from arguments to their classes. main
 * applies two demo generic functions, DemoGF with single dispatch and DoubleDispTest with two
 * arguments, repeating each call with the same arguments.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

import oracle.aurora.ncomp.tree.BreakStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;

class
Utilities
{
    private static Class classObject = new Object().getClass();

    /**
     * Returns true if cls is a subclass of supercls.
     */
    static
    boolean
    isSubclassOf (Class cls, Class supercls)
    {
        // The walk stops at null (interfaces or primitives), at Object, or at supercls. A class
        // counts as its own subclass, and for String and Object the walk reaches Object and
        // returns true.
        while (cls != null && cls != classObject && cls != supercls) {
            cls = cls.getSuperclass();
        }
	return (cls == supercls);
    }
    
    public static
    void
    quickSort (DynamicMethod[] a)
    {
	// Sorts the whole array in place by DynamicMethod.compareTo; an empty array gives quick(a, 0,
	// -1), which does nothing.
	quick(a, 0, a.length - 1);
	return;
    }

    private static
    void
    quick (DynamicMethod a[], int i, int j)
    {
	// Partitions a[i..j] around its first element: k advances over entries not greater than key, l
	// retreats over greater ones, and out-of-place pairs are swapped until the two cross.
	if (i < j) {
	    DynamicMethod key = a[i];
	    int k = i;
	    int l = j;
	    while (k < l) {
		while (k <= j &&
		       a[k].compareTo(key) <= 0) { k++; }
		while (l >= i &&
		       a[l].compareTo(key) > 0) { l--; }
		if (k < l) {
		    DynamicMethod tmp = a[k];
		    a[k] = a[l];
		    a[l] = tmp;
		}
	    }
	    // Moves the pivot to l, so a[i..l-1] compare <= key and a[l+1..j] compare > key, then
	    // sorts each side leaving l fixed.
	    DynamicMethod tmp = a[i];
	    a[i] = a[l];
	    a[l] = tmp;
	    quick(a, i, l-1);
	    quick(a, l+1, j);
	}
    }

    static
    Class[]
    argsToArgClasses (Object[] x)
    {
      Class cx[] = new Class[x.length];
      // A null argument throws NullPointerException here, because getClass is called on each
      // element.
      for (int i = 0; i < x.length; i++) { cx[i] = x[i].getClass(); }
      return cx;
    }

    static boolean verbose = false;
    static void trace (String s)
      {
	System.out.println(s);
      }

  public static void main(String[] args)
    {
      if (args.length > 0 && args[0].equals("verbose")) {
	verbose = true;
      }

      DemoGF.add(new DemoGFStatement());
      DemoGF.add(new DemoGFObject());

      BreakStatement s1 = new BreakStatement(0,null);
      String str = "v";

      // Each apply is repeated with the same arguments, so a second lookup runs for argument
      // classes already seen.
      DemoGF.apply(s1);
      DemoGF.apply(str);

      DemoGF.apply(s1);
      DemoGF.apply(str);

      DoubleDispTest.add(new DoubleDispTestStatementExpression());
      DoubleDispTest.add(new DoubleDispTestObjectObject());

      DoubleDispTest.apply(s1, str);
      DoubleDispTest.apply(s1, new IdentifierExpression(0,"xx"));
      DoubleDispTest.apply(s1, str);
      DoubleDispTest.apply(s1, new IdentifierExpression(0,"xx"));
    }
}
