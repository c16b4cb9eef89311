/*
 * Models a schema with owner number 1 that acts as a group holding every principal; addMember and
 * removeMember return false and members returns null.
 */
package oracle.aurora.rdbms;

import java.security.Principal;
import oracle.aurora.realm.Group;
import java.util.Enumeration;

public final class PublicSchema extends DbmsUser implements Group
{
  PublicSchema()
  {
    ownerNumber = 1;
    name = Schema.lookupName(ownerNumber, false, false, false, null);
    intern();
  }

  public boolean addMember(Principal user)
  { return false; }

  public boolean isMember(Principal member)
  { return true; }

  public Enumeration members()
  { return null; }

  public boolean removeMember(Principal user)
  { return false; }
}
