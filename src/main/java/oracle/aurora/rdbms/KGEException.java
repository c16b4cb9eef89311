package oracle.aurora.rdbms;

/**
Exception representing errors found by CORE.
**/

public class KGEException extends oracle.aurora.vm.EnvironmentException
{
	/**
	 * errorNumber and errorMessage are public fields and are not set by either constructor here.
	 */
	public int errorNumber;

	/**
	Error ID and message as created by CORE and placed in CORE's global
	error reporting structure.
	**/

	public String	errorMessage;

	public KGEException() {}
	public KGEException (String m)
	{
		super(m);
	}

	/**
	Insert the given text into the KGE's current error structure at the start
	of the current message and re-throw the error.
	**/

	native public void amendMessageAndRethrow (String m);

};
