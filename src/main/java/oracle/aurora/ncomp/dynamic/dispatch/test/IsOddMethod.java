/*
 * Abstract base for each method of IsOdd.
 */
package oracle.aurora.ncomp.dynamic.dispatch.test;

import oracle.aurora.ncomp.dynamic.dispatch.DynamicMethod;

abstract class IsOddMethod extends DynamicMethod {
abstract boolean test(Object v);
}
