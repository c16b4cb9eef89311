/*
 * Per-field pass: init binds an environment and returns the inspector; run processes one field.
 */
package oracle.aurora.ncomp.jasper;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.javac.SourceField;

public interface FieldInspector
{
	public FieldInspector init(Environment env);

	public void run(SourceField f);
}
