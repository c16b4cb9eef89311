/*
 * Declares an Object-typed local variable whose name comes from getIdentidier of an
 * IdentifierExpressionClosure, and keeps that closure in closedName.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.Type;

/**
 * Variable declared in local context compiled for a SyntaxClosure
 *
 */
public class LocalFieldSyntaxClosure extends LocalField {
    private IdentifierExpressionClosure closedName = null;
    public void setClosedName(IdentifierExpressionClosure closedName) { this.closedName = closedName; } 
    public IdentifierExpressionClosure getClosedName() {return closedName; } 
    
    public LocalFieldSyntaxClosure(int where, ClassDefinition clazz, 
            IdentifierExpressionClosure closedName) {
        super(where, clazz, 0, Type.tObject, closedName.getIdentidier());
        // The closure itself is stored, so getClosedName returns the object the name came from
        // until setClosedName replaces it.
        setClosedName(closedName);
    }
}
