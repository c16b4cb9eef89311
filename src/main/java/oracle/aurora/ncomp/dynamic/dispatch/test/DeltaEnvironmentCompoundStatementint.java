package oracle.aurora.ncomp.dynamic.dispatch.test;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.Syntax;

/**
 * User method
 * (defmethod delta ((env Environment) (synt CompoundStatement) (base int))
 *  (> (length (CompoundStatement-statements synt)) base))
 *
 */


class DeltaEnvironmentCompoundStatementint extends DeltaMethod {
    public DeltaEnvironmentCompoundStatementint () {
	// Applies only when synt is a CompoundStatement.
	setSpecializers(new String[]{ "oracle.aurora.ncomp.tree.CompoundStatement" });
    }
    boolean test(Environment env,Syntax syntax, int base) {
	Environment unusedEnv = env;
	CompoundStatement synt = (CompoundStatement) syntax;

 // For example, 3 statements with base 2 gives true.
 return ((((CompoundStatement) synt).getStatements()).length >  base);
}
}
