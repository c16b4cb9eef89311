/*
 * Contract for a field visitor: init binds the environment and returns the inspector, and run then
 * visits one field.
 */
package oracle.aurora.ncomp.jasper.binary;

import oracle.aurora.ncomp.java.BinaryField;
import oracle.aurora.ncomp.java.Environment;

public
interface BinaryFieldInspector {
    BinaryFieldInspector init(Environment env);
    void run(BinaryField f);
}
