/*
 * Abstract base for each method of Delta, fixing the three-argument test signature.
 */
package oracle.aurora.ncomp.dynamic.dispatch.test;

import oracle.aurora.ncomp.dynamic.dispatch.DynamicMethod;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.tree.Syntax;

abstract class DeltaMethod extends DynamicMethod {
abstract boolean test(Environment env,Syntax synt,int base);
}
