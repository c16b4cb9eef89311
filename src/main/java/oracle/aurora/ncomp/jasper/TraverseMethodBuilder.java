/*
 * Contract for traverse-method generators: init binds one to a GenTraverseMethodClassTransformer,
 * after which prune, make and makeFollowFieldStatement supply signature tests and syntax trees.
 */
package oracle.aurora.ncomp.jasper;

import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.tree.Statement;

interface TraverseMethodBuilder {

    public TraverseMethodBuilder init
        (GenTraverseMethodClassTransformer transformer);

    public boolean prune(FieldDefinition candidateField);

    public FieldDefinition make();

    public Statement makeFollowFieldStatement(FieldDefinition fieldToFollow);

}
