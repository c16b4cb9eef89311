/*
 * Stand-in for a class of the database VM's own compiler (not the vendor's code, and not in
 * today's JDK): where the class locator writes its messages.
 */
package sun.tools.java;

public interface Output
{
  void output(String message);
}
