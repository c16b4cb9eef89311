package oracle.aurora.rdbms;

import oracle.sql.CHAR;

/**
 * Class DbmsUser extends Schema for database users.
 */
public class DbmsUser extends Schema {
  /**
   * This constructor leaves the name and owner number unset. DynamicSchema assigns -2 itself.
   */
  protected DbmsUser() {
    // for dynamic schema
  }

  protected DbmsUser(CHAR name, int ownerNumber) {
    super(name, ownerNumber);
  }
}
