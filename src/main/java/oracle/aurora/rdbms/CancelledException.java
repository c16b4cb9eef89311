/*
 * A SQLException subtype whose constructors only forward the reason, SQL state and vendor code to
 * the matching SQLException constructors.
 */
package oracle.aurora.rdbms;

import java.sql.SQLException;

public class CancelledException extends SQLException {
  public CancelledException() {}
  public CancelledException(String reason) {super(reason);}
  public CancelledException(String reason, String SQLState) {
    super(reason,SQLState);
  }
  public CancelledException(String reason, String SQLState, int vendorCode) {
    super(reason,SQLState,vendorCode);
  }
}
