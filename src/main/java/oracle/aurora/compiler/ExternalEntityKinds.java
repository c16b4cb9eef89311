/*
 * Integer codes for the kind of content an entity holds.
 */
package oracle.aurora.compiler;

public interface ExternalEntityKinds {
    int SOURCE = 0;
    int CLASSFILE = 1;
    int RESOURCE = 2;
    int BINARY = 3;
    int TEXT = 4;
}
