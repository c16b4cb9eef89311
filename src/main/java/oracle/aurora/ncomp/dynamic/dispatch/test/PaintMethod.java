/*
 * Abstract base for each method of Paint.
 */
package oracle.aurora.ncomp.dynamic.dispatch.test;

import oracle.aurora.ncomp.dynamic.dispatch.DynamicMethod;

abstract class PaintMethod extends DynamicMethod {
abstract void  apply(Object x, Object y);
}
