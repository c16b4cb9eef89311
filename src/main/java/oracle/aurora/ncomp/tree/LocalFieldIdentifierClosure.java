/*
 * Declares an Object-typed local variable named by the public name of a Variable, and keeps that
 * Variable in closedName so the local can be traced back to it.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.Type;

/**
 * Variable declared in local context compiled for an IdentifierClosure
 *
 */
public class LocalFieldIdentifierClosure extends LocalField {
    private Variable closedName = null;
    public void setClosedName(Variable closedName) { this.closedName = closedName; } 
    public Variable getClosedName() { return closedName; } 
    
    public LocalFieldIdentifierClosure(int where, ClassDefinition clazz, 
            Variable name) {
        super(where, clazz, 0, Type.tObject, name.publicName());
        setClosedName(name);
    }
}
