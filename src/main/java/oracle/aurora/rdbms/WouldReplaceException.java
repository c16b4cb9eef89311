package oracle.aurora.rdbms;

public class WouldReplaceException extends KGEException
{
	/**
	 * KGE error raised when creating an object would replace one that exists.
	 */
	public WouldReplaceException() {}
	public WouldReplaceException (String msg)
	{
		super(msg);
	}
};
