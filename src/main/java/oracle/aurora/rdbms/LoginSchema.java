package oracle.aurora.rdbms;

/**
 * A <code>LoginSchema</code> is a <code>DbmsUser</code> which represents
 * the login/current schema.  It forwards most methods to the
 * <code>Schema</code> found for its ownerNumber, or to the "noSchema"
 * object if there is none.
 */

public final class LoginSchema extends DbmsUser {

  LoginSchema() {
    // -3 is the owner number used to mean the login/current schema.
    ownerNumber = -3;
  }

  private Schema lookup() {
    Schema s = Schema.lookup(ownerNumber);
    // A missing schema falls back to noSchema, so these forwarding methods never return through a
    // null schema.
    if (s == null) s = Schema.noSchema;
    return s;
  }

  public oracle.sql.CHAR name() {
    return lookup().name();
  }

  public int ownerNumber() {
    return lookup().ownerNumber();
  }

  public String toString() {
    return lookup().toString();
  }

  public Schema concreteSchema() {
    return lookup();
  }

  public int[] getActiveRoles() {
    return concreteSchema().getActiveRoles();
  }

  public boolean isConcrete() {
    // Not concrete because the schema it stands for is resolved again on every call.
    return false;
  }

  public boolean hasRole(Schema role) {
    return concreteSchema().hasRole(role);
  }

}
