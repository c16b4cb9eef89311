/*
 * Stand-in for the vendor's SQL value types (not the vendor's): a number, kept as its decimal
 * text.
 */
package oracle.sql;

public class NUMBER extends Datum
{
  /** Zero. */
  public NUMBER()
  {
    super("0".getBytes());
  }
}
