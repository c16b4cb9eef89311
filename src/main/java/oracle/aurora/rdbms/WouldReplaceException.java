package oracle.aurora.rdbms;

public class WouldReplaceException extends KGEException
{
	/**
	 * KGE error raised when a create that may not replace finds an object of that name.
	 */
	public WouldReplaceException() {}
	public WouldReplaceException (String msg)
	{
		super(msg);
	}
};
