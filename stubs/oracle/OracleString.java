/*
 * Stand-in for the vendor's legacy SQL character value (not the vendor's): a string that server
 * code takes from and hands back to SQL.
 */
package oracle;

public class OracleString
{
  String s;

  public OracleString(String s)
  {
    this.s = s;
  }

  public String toString()
  {
    return s;
  }
}
