/*
 * Base for two-argument methods of the double-dispatch demo.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

abstract class DoubleDispTestMethod extends DynamicMethod {
  abstract void apply(Object a1, Object a2);

}
