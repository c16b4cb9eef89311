/*
 * Contract for a class visitor: init binds the environment and returns the inspector, and run then
 * visits one class.
 */
package oracle.aurora.ncomp.jasper.binary;

import oracle.aurora.ncomp.java.BinaryClass;
import oracle.aurora.ncomp.java.Environment;

public
interface BinaryClassInspector {
    BinaryClassInspector init(Environment env);
    void run(BinaryClass c);
}
