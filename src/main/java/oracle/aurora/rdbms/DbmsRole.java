package oracle.aurora.rdbms;

import java.security.Principal;
import oracle.aurora.realm.Group;
import java.util.Enumeration;

import oracle.sql.CHAR;

/**
 * Class DbmsRole extends Schema and implements Group for database roles.
 */

public class DbmsRole extends Schema implements Group {
  protected DbmsRole(CHAR name, int ownerNumber) {
    // The constructor is protected so that roles are created through DbmsRealm and then interned.
    super(name, ownerNumber);
  }

  /** Add a given user or group to this group's collection of members.
      @return if modification is successfully made.
      */
  public boolean addMember(java.security.Principal user) {
    // This is NOT implemented on the database side.
    return false;
  }

  /** Tells whether or not the given user or group is a member of this group.
      @return whether or not user is member.
      */
  public boolean isMember(java.security.Principal member) {
    try {
      // Membership is decided by the member's own schema. A principal that is not a Schema is
      // never a member.
      return ((Schema)member).isMemberOf(this);
    } catch (ClassCastException ex) {
      return false;
    }
  }

  /** Returns an enumeration listing the members of this group
      (both user members and group members).
      @return an Enumeration of users and groups that are members of
      this group.
      */
  public Enumeration members() {
    // Not required
    return null;
  }

  /** Remove the given user or group from this group's
      collection of members.
      @return if modification is successfully made.
      */
  public boolean removeMember(java.security.Principal user) {
    // This is NOT implemented on the database side.
    return false;
  }
}
