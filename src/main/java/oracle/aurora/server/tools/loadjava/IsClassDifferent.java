/*
 * Start of the classes-are-different utility: hands the command line to IsClassDifferentImpl.run.
 */
package oracle.aurora.server.tools.loadjava;

public class IsClassDifferent
{
  public static void main(String[] args)
    throws java.sql.SQLException, ClassNotFoundException, java.io.IOException
  {
    new IsClassDifferentImpl().run(args);
  }
}
