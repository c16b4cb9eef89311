/*
 * A KGEException subtype that adds nothing beyond its two constructors.
 */
package oracle.aurora.rdbms;

public class NameInUseException extends KGEException
{
	public NameInUseException() {}
	public NameInUseException (String msg)
	{
		super(msg);
	}
};
