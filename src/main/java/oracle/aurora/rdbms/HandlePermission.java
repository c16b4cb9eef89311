/*
 * Permission of type HandleInputStream whose target is either a raw name or a schema and an object
 * name joined by a dot; implies defers to the superclass.
 */
package oracle.aurora.rdbms;

import oracle.aurora.rdbms.security.SchemaJServerPermission;

/**
 * View class for HandleInputStream permission.
 */

public class HandlePermission extends SchemaJServerPermission {

  public final static String base = "HandleInputStream";

  public HandlePermission(String name, String actions) {
    super(base, name, actions);
  }

  public HandlePermission(Schema s, String what, String actions) {
    // A null what gives the target "S.*" for schema S.
    super(base, s.toString()+"."+starForNull(what), actions);
  }

  private final static String starForNull(String s) {
    return s!=null ? s : "*";
  }

  public boolean implies(java.security.Permission p) {
      return super.implies(p);
  }
}
