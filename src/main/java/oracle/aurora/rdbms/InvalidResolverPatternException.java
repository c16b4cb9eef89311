/*
 * Checked exception that carries an optional detail message and adds no state of its own.
 */
package oracle.aurora.rdbms;

public class InvalidResolverPatternException extends Exception
{
    public InvalidResolverPatternException()
    {
	super();
    }

    public InvalidResolverPatternException(String msg)
    {
	super(msg);
    }
};
