package oracle.aurora.realm;

import java.security.Principal;
import java.util.Enumeration;

/**
 * A user of a realm: a principal with named attributes.
 */

public interface User extends Principal {

    /**
     * Returns the realm that holds this user.
     */
    public Realm getRealm();

    /**
     * Returns the value of the named attribute, or null.
     */
    public Object getAttribute(String name);

    /**
     * Returns the names of the user's attributes.
     */
    public Enumeration getAttributeNames();

    /**
     * Returns whether the user can be authenticated.
     */
    public boolean isAuthenticationEnabled();
}
