/*
 * Stands for whichever schema is current at each call, because name, owner number, roles and
 * concrete schema are all read from Schema.currentSchema() and not from fields.
 */
package oracle.aurora.rdbms;

import oracle.sql.CHAR;

public final class DynamicSchema extends DbmsUser {

  DynamicSchema () {
    // The stored -2 is never returned by ownerNumber(), which reports the current schema's number
    // instead.
    ownerNumber = -2;
  }

  public CHAR name () {
    return Schema.currentSchema().name();
  }

  public String toString() {
    return Schema.currentSchema().toString();
  }

  public int ownerNumber () {
    return Schema.currentSchema().ownerNumber();
  }

  public Schema concreteSchema() {
    return Schema.currentSchema();
  }

  public int[] getActiveRoles() {
    return Schema.currentSchema().getActiveRoles();
  }

  public boolean isConcrete() {
    return false;
  }

  public boolean hasRole(Schema role) {
    return concreteSchema().hasRole(role);
  }
}
