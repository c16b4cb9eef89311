package oracle.aurora.realm;

import java.security.Principal;
import java.util.Enumeration;

/**
 * A realm: the users, groups and access control lists that it knows by name.
 */

public interface Realm {

    public Acl addAcl(String name, Principal owner)
	throws BadRealmException;

    public Group addGroup(String name)
	throws InUseException, BadRealmException;

    public void deleteUser(String name)
	throws InUseException, BadRealmException, NoSuchUserException;

    public Acl getAcl(String name)
	throws NoSuchAclException, BadRealmException;

    public Enumeration getAclNames()
	throws BadRealmException;

    public Principal getDefaultAclOwner()
	throws BadRealmException;

    public Group getGroup(String name)
	throws NoSuchGroupException, BadRealmException;

    public Enumeration getGroupNames()
	throws BadRealmException;

    public User getUser(String name)
	throws BadRealmException, NoSuchUserException;

    public Enumeration getUserNames()
	throws BadRealmException;

    public void removeAcl(String name)
	throws NoSuchAclException, BadRealmException;

    public boolean removeGroup(String name)
	throws NoSuchGroupException, InUseException, BadRealmException;
}
