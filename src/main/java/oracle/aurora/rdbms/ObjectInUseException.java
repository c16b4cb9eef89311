/*
 * A KGEException subtype with only the plain and message constructors.
 */
package oracle.aurora.rdbms;

public class ObjectInUseException extends KGEException
{
	public ObjectInUseException() {}
	public ObjectInUseException (String msg)
	{
		super(msg);
	}
};
