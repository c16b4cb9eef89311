/*
 * Placeholder Schema whose string form is "-" and whose owner number is -1.
 */
package oracle.aurora.rdbms;

/**
 * The `no schema' placeholder.
 */
public final class NoSchema extends Schema {

  NoSchema() {
    try {
      // If building the CHAR fails, name stays unassigned but ownerNumber is still set.
      name = new oracle.sql.CHAR(toString(), oracle.sql.CharacterSet.make(-1));
    } catch (java.sql.SQLException sqle) {
      // ignored
    }

    ownerNumber = -1;
  }

  public String toString() {
    return "-";
  }
}
