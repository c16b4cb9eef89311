/*
 * Base for single-argument methods the demo generic function invokes.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

abstract class DemoGFMethod extends DynamicMethod {
  abstract void apply(Object arg1);

}
