/*
 * A KGEException subtype with only the plain and message constructors.
 */
package oracle.aurora.rdbms;

public class ModifyPermissionException extends KGEException
{
	public ModifyPermissionException() {}
	public ModifyPermissionException (String msg)
	{
		super(msg);
	}
};
