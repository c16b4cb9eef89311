/*
 * Per-class pass: init binds an environment and returns the inspector; run processes one class.
 */
package oracle.aurora.ncomp.jasper;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.javac.SourceClass;

public interface ClassInspector
{
	public ClassInspector init(Environment env);

	public void run(SourceClass c);
}
