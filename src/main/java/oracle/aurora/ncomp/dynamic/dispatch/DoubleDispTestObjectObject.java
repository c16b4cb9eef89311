/*
 * A test method of the double-dispatch demo, specialized on Object for both arguments, that prints
 * them.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

class DoubleDispTestObjectObject extends DoubleDispTestMethod {

  DoubleDispTestObjectObject() {
    try {
      setSpecializers(new Class[] {Class.forName("java.lang.Object")
				  ,Class.forName("java.lang.Object")
				  });
    } catch (Exception exc) {
    }
  }

  void apply(Object arg1, Object arg2) {
    System.out.println("-- DoubleDispTestObjectObject: "+arg1+arg2);
  }
}
