/*
 * A KGEException subtype that adds nothing beyond its two constructors.
 */
package oracle.aurora.rdbms;

public class ObjectTypeChangedException extends KGEException
{
	public ObjectTypeChangedException() {}
	public ObjectTypeChangedException (String msg)
	{
		super(msg);
	}
};
