/*
 * Maps database schema owner numbers and names onto realm users, groups and VM identities, all
 * served through the one SINGLETON instance. The getGroup, getUser and getId lookups follow one
 * path. Fixed owner numbers return the shared static schema objects. Otherwise Schema.get is
 * checked for an already interned object, and only on a miss is the database asked through
 * Schema.lookupName or Schema.lookupOwnerNumber. A new DbmsRole or DbmsUser is then built and
 * interned so later calls reuse it. String overloads wrap the name in a CHAR and delegate,
 * reporting a SQLException as not found.
 */
package oracle.aurora.rdbms;

import java.security.Principal;
import oracle.aurora.realm.Acl;
import oracle.aurora.realm.Group;
import java.sql.SQLException;
import java.util.Enumeration;

import oracle.aurora.realm.BadRealmException;
import oracle.aurora.realm.InUseException;
import oracle.aurora.realm.NoSuchAclException;
import oracle.aurora.realm.NoSuchGroupException;
import oracle.aurora.realm.NoSuchUserException;
import oracle.aurora.realm.SessionRealm;
import oracle.aurora.realm.User;
import oracle.aurora.vm.Id;
import oracle.aurora.vm.IdImpl;
import oracle.aurora.vm.IdManager;
import oracle.aurora.vm.IdNotFoundException;
import oracle.sql.CHAR;
import oracle.sql.CharacterSet;

/**
 * Class DbmsRealm extends SessionRealm and maps database schemas
 * onto users and roles.
 */
public class DbmsRealm extends SessionRealm implements IdManager {
  /**
   * These alias the shared Schema instances, which the lookups below return for fixed owner
   * numbers instead of creating new objects.
   */
  public static final
  SystemSchema theSystemSchema = Schema.systemSchema;

  public static final
  PublicSchema thePublicSchema = Schema.publicSchema;

  public static final
  DynamicSchema theDynamicSchema = Schema.dynamicSchema;

  public static final
  NoSchema theNoSchema = Schema.noSchema;

  public static final
  LoginSchema theLoginSchema = Schema.loginSchema;

  /**
   * The one shared realm; the protected constructor keeps code outside this package and its
   * subclasses from making more.
   */
  public static final
  DbmsRealm SINGLETON = new DbmsRealm();

  protected DbmsRealm () {
    // this object is a singleton, so don't allow direct creation.
  }

  public Acl addAcl(String name, Principal owner)
    throws BadRealmException {
      return null;
  }

  public Group addGroup(String name)
    throws InUseException, BadRealmException {
      return null;
  }

  // currentUser() returns the schema that code is currently being
  // executed under.
  public User currentUser() {
    return Schema.currentSchema();
  }

  public void deleteUser(String name)
    throws InUseException, BadRealmException, NoSuchUserException {
      // This is NOT implemented on the database side.
  }

  public Acl getAcl(String name)
    throws NoSuchAclException, BadRealmException {
      return null;
  }

  public Enumeration getAclNames()
    throws BadRealmException {
      return null;
  }

  public java.security.Principal getDefaultAclOwner()
    throws BadRealmException {
      return null;
  }

  public Group getGroup(long ownerNumberL)
    throws BadRealmException, NoSuchGroupException {
      DbmsRole result = null;
      // The long is narrowed by keeping its low 32 bits, so for example 4294967297 becomes 1 and
      // yields the public schema.
      int ownerNumber = (int)ownerNumberL;
    // Owner number 1 is answered by the shared public schema before any table or database lookup.
    if (ownerNumber == 1) {
        return thePublicSchema;
      }
      if (ownerNumber < 0) {
        throw new NoSuchGroupException("owner number: " + ownerNumber);
      }
      // See if it is currently interned locally.
      try {
        // An object of another Schema subclass interned under this number, such as a DbmsUser,
        // fails the cast and is reported as no such group.
        result = (DbmsRole) Schema.get(ownerNumber);
      } catch (ClassCastException ex) {
        throw new NoSuchGroupException("owner number: " + ownerNumber);
      }
      if (result != null) {
        // found, so already interned
        return result;
      }
      // Go get name from database so that we can intern DbmsRole object.
      CHAR name = Schema.lookupName(ownerNumber, true, false, true, null);
    // A null name means the database gave no name for this number under these lookup flags.
    if (name == null) {
      throw new NoSuchGroupException("owner number: " + ownerNumber);
    }
      // Create it.
      result = new DbmsRole(name, ownerNumber);
    // Intern it.
      result.intern();
      return result;
  }

  public Group getGroup(String name)
    throws NoSuchGroupException, BadRealmException {
      try {
        // A SQLException from building the CHAR is reported as NoSuchGroupException carrying the
        // original string.
        return getGroup(new CHAR(name, CharacterSet.make(-1)));
      } catch (SQLException ex) {
        throw new NoSuchGroupException(name);
      }
  }

  public Group getGroup(CHAR name)
    throws BadRealmException, NoSuchGroupException {
      DbmsRole result = null;
    // Here the name is resolved to a number first, so a negative result means no such role, and 1
    // still maps to the shared public schema.
    int ownerNumber =
      Schema.lookupOwnerNumber(name, true, false, true, null);
      if (ownerNumber < 0) {
        throw new NoSuchGroupException(name.toString());
      }
      if (ownerNumber == 1) {
        return thePublicSchema;
      }
      // See if it is currently interned locally.
      try {
        result = (DbmsRole) Schema.get(ownerNumber);
      } catch (ClassCastException ex) {
        throw new NoSuchGroupException(name.toString());
      }
      if (result != null) {
        return result;
      }
    // must be interned.
      result = new DbmsRole(name, ownerNumber);
      result.intern();
      return result;
  }

  public Enumeration getGroupNames()
    throws BadRealmException {
      return null;
  }

  public DbmsUser getUser(int ownerNumber)
    throws BadRealmException, NoSuchUserException {
      DbmsUser result = null;
    // Fixed owner numbers map straight to the shared schemas, and any other negative is rejected
    // before a lookup, so for example -5 throws NoSuchUserException.
    switch (ownerNumber) {
      case 0:  return theSystemSchema;
      case 1:  return thePublicSchema;
      case -2: return theDynamicSchema;
      case -3: return theLoginSchema;
    }
    if (ownerNumber < 0) {
        throw new NoSuchUserException("owner number: " + ownerNumber);
    }
      // See if it is currently interned locally.
      try {
        // A role interned under this number is not a DbmsUser, so the cast fails and it is
        // reported as no such user.
        result = (DbmsUser) Schema.get(ownerNumber);
      } catch (ClassCastException ex) {
        throw new NoSuchUserException("owner number: " + ownerNumber);
      }
      if (result != null) {
        // found, so already interned
        return result;
      }
      // Go get name from database so that we can intern DbmsUser object.
      CHAR name = Schema.lookupName(ownerNumber, false, false, false, null);
      if (name == null) {
        throw new NoSuchUserException("owner number: " + ownerNumber);
      }
    // Create and intern.
      result = new DbmsUser(name, ownerNumber);
      result.intern();
      return result;
  }

  public User getUser(String name)
    throws BadRealmException, NoSuchUserException {
      try {
        return getUser(new CHAR(name, CharacterSet.make(-1)));
      } catch (SQLException ex) {
        throw new NoSuchUserException(name);
      }
  }

  public DbmsUser getUser(CHAR name)
    throws BadRealmException, NoSuchUserException {
      DbmsUser result = null;
    // The name is resolved first; the negative results -2 and -3 stand for the dynamic and login
    // schemas, and any other negative is unknown.
    int ownerNumber =
      Schema.lookupOwnerNumber(name, false, false, false, null);
      if (ownerNumber < 0) {
        if (ownerNumber == -2) return theDynamicSchema;
        if (ownerNumber == -3) return theLoginSchema;
        throw new NoSuchUserException(name.toString());
      }
      // See if it is currently interned locally.
      try {
        result = (DbmsUser) Schema.get(ownerNumber);
      } catch (ClassCastException ex) {
        throw new NoSuchUserException(name.toString());
      }
      if (result != null) {
        return result;
      }
      // Not interned: a special singleton, or a user to intern.
      switch (ownerNumber) {
        case 0:  return theSystemSchema;
        case 1:  return thePublicSchema;
        case -2: return theDynamicSchema;
        case -3: return theLoginSchema;
      }
    // not a singleton, so must be interned.
      result = new DbmsUser(name, ownerNumber);
      result.intern();
      return result;
  }

  public Enumeration getUserNames()
    throws BadRealmException {
      return null;
  }

  /**
   * The answer is whatever DbmsJava.isRoleEnabled reports for the given number.
   */
  public boolean isUserInRole(int uorid) {
    return DbmsJava.isRoleEnabled(uorid);
  }

  // loginUser() returns the schema in which the current session is
  // being conducted.  To find the schema in which an executing method
  // is executing, call currentUser().
  public User loginUser() {
    return theLoginSchema;
  }

  public User publicUser() {
    return thePublicSchema;
  }

  public void removeAcl(String name)
    throws NoSuchAclException, BadRealmException {
      // No implementation required.
  }

  public boolean removeGroup(String name)
    throws NoSuchGroupException, InUseException, BadRealmException {
      // No implementation required.
      return false;
  }

  public User systemUser() {
    return theSystemSchema;
  }

  public Id getId(String name) throws IdNotFoundException {
    try {
      // A SQLException from building the CHAR becomes IdNotFoundException naming the string.
      return getId(new CHAR(name, CharacterSet.make(-1)));
    } catch (SQLException ex) {
      throw new IdNotFoundException(name);
    }
  }

  public Id getId(CHAR name) throws IdNotFoundException {
    Id result = null;
    // One-element out parameter: the lookup fills isRole[0], which later picks between DbmsRole
    // and DbmsUser.
    boolean[] isRole = new boolean[1];
    int ownerNumber =
      Schema.lookupOwnerNumber(name, true, false, false, isRole);
    // See if name is a known singleton.
    switch (ownerNumber) {
      case 0: result = theSystemSchema; break;
      case 1: result = thePublicSchema; break;
    }
    // This path neither checks the intern table nor interns the new object, so each call for a
    // number other than 0 or 1 yields a fresh DbmsRole or DbmsUser.
    if ((result == null) && (ownerNumber >= 0)) {
      // exists
      if (isRole[0]) {
        result = new DbmsRole(name, ownerNumber);
      } else {
        result = new DbmsUser(name, ownerNumber);
      }
    }
    // Every negative owner number ends here as not found, since only 0 and 1 are special-cased
    // above, so -2 and -3 are not resolved.
    if (result == null) {
      throw new IdNotFoundException(name + " is not a user or role");
    }
    return result;
  }

  public Id getId(long ownerNumberL) throws IdNotFoundException {
    Id result = null;
      int ownerNumber = (int)ownerNumberL;
    switch (ownerNumber) {
      case 0: result = theSystemSchema; break;
      case 1: result = thePublicSchema; break;
    }
    // If it is not a singleton...
    if (result == null && ownerNumber >= 0) {
      // See if it is currently interned locally.
      result = Schema.get(ownerNumber);
    }

    // Still null means nothing was interned, so the database is asked for the name, and isRole[0]
    // decides which kind of object is built and interned.
    if (result == null && ownerNumber >= 0) {
      boolean[] isRole = new boolean[1];

      CHAR name =
        Schema.lookupName(ownerNumber, true, true, false, isRole);
      if (name != null) {
        // So schema exists...
        if (isRole[0]) {
          DbmsRole r = new DbmsRole(name, ownerNumber);
          r.intern();
          result = r;
        } else {
          DbmsUser u = new DbmsUser(name, ownerNumber);
          u.intern();
          result = u;
        }
      }
    }

    // Reached for every negative number and for numbers the database gives no name for.
    if (result == null) {
      throw new IdNotFoundException(ownerNumber +
          " is not the number of a user or role");
    }
    return result;
  }

  public Id owner(Class clazz) throws IdNotFoundException {
    ClassHandle h = ClassHandle.lookup(clazz);
    // A class without a ClassHandle was not loaded from a schema, so it has no owner to report.
    if (h == null) {
      throw new IdNotFoundException(clazz +
          " not loaded from a schema ");
    }
    return h.schema();
  }

  public Id currentId() {
    // concreteSchema resolves the dynamic schema to the schema actually running, so the number
    // passed to getId is that schema's own owner number.
    Schema s = Schema.currentSchema().concreteSchema();
    try {
      return getId(s.ownerNumber());
    } catch (IdNotFoundException ex) {
      // A current schema whose number cannot be resolved is treated as an internal failure and
      // raised as an unchecked Error.
      throw new Error("internal error in DbmsReal.currentId");
    }
  }

  public Id invalidId() {
    // A new object with number -1 is built on each call; no instance is shared.
    return new IdImpl("invalid", -1L);
  }
}
