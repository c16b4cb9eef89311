/*
 * Mutable holder for a user id and three user strings.
 */
package oracle.aurora.rdbms;

public class ReauthHolder
{
    public int userid;
    public String dbuser;
    public String extuser;
    public String password;
}
