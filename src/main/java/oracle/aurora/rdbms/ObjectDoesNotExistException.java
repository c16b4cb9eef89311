/*
 * A KGEException subtype that adds only the two usual constructors.
 */
package oracle.aurora.rdbms;

public class ObjectDoesNotExistException extends KGEException
{
	public ObjectDoesNotExistException() {}
	public ObjectDoesNotExistException (String msg)
	{
		super(msg);
	}
};
