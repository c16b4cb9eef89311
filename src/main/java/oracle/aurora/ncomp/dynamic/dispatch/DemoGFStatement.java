/*
 * Demo method specialized on Statement; the cast in apply relies on dispatch choosing it only for
 * arguments whose class passes the subclass test for Statement.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

import oracle.aurora.ncomp.tree.Statement;

class DemoGFStatement extends DemoGFMethod {

  DemoGFStatement() {
    try {
      setSpecializers(new Class[] {Class.forName("oracle.aurora.ncomp.tree.Statement")});
    } catch (Exception exc) {
    }
  }

  void apply(Object arg1) {
    Statement statement = (Statement) arg1;
    System.out.println("-- DemoGFStatement: "+statement);
  }

}
