/*
 * Demo method specialized on java.lang.Object, the root class, printing a fixed line.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

class DemoGFObject extends DemoGFMethod {

  DemoGFObject() {
    try {
      setSpecializers(new Class[] {Class.forName("java.lang.Object")});
    } catch (Exception exc) {
    }
  }

  void apply(Object arg1) {
    System.out.println("-- DemoGFObject ");
  }

}
