/*
 * A ClassNotFoundException subtype that the schema fallback rethrows instead of retrying another
 * schema.
 */
package oracle.aurora.rdbms;

public class ExecutePermissionException extends ClassNotFoundException
{
    public ExecutePermissionException()
    {
        super();
    }
    public ExecutePermissionException(String msg) 
    {
        super(msg);
    }
}
