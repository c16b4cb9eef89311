/*
 * Plugs into the field-transformer pass and runs ComputeLexicalProjectionForClosureVariables over
 * each method. The environment stored by init is handed to every projection, so init must be
 * called before run.
 */
package oracle.aurora.ncomp.tree.walkers;

import oracle.aurora.ncomp.jasper.FieldInspector;
import oracle.aurora.ncomp.jasper.FieldTransformer;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.tree.Variable;

public
class TestComputeLexicalProjectionForClosureVariablesTransformer 
		implements FieldTransformer {
Environment 	env;


	public FieldInspector init (Environment env) {
		this.env = env;
		return this;
	}

    /**
     * run the projection over a method, reporting slow runs.
     */
	public void run (SourceField f) {
		// The check looks only at the global Variable instance count, so the projection is skipped
		// entirely while no Variable exists.
		if ( f.isMethod() && methodNeedsInspection( f ) ) {
		    long startTime = System.currentTimeMillis();
		    new ComputeLexicalProjectionForClosureVariables(env, f).follow( f );
		    long elapsedTime = System.currentTimeMillis() - startTime;
		    // Runs longer than 200 ms are printed, for example "hygiene time: 350 for" followed by
		    // the field; shorter runs print nothing.
		    if ( elapsedTime > 200 ) {
			System.out.println("hygiene time: " + elapsedTime + " for " + f);
		    }
		}
	}
    /**
     * The answer comes from the Variable count alone; f does not change the result.
     */
    private boolean methodNeedsInspection( FieldDefinition f ) {
        return Variable.getInstanceCount() > 0;
    }
}
