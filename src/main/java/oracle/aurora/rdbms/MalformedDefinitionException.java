/*
 * A KGEException subtype that adds only the two usual constructors.
 */
package oracle.aurora.rdbms;

public class MalformedDefinitionException extends KGEException
{
	public MalformedDefinitionException() {}
	public MalformedDefinitionException (String msg)
	{
		super(msg);
	}
};
