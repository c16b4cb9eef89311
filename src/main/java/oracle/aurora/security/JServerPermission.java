package oracle.aurora.security;

import java.security.BasicPermission;

/**
 * A named permission of the server's own operations, such as "Deploy",
 * "Debug" or "LoadClassInPackage.<i>class name</i>".
 */

public class JServerPermission extends BasicPermission {

    public JServerPermission(String name) {
	super(name);
    }

    /**
     * Checks the named permission with the security manager; there is
     * nothing to check when none is installed.
     */
    public static void check(String name) {
	SecurityManager sm = System.getSecurityManager();
	if (sm != null) {
	    sm.checkPermission(new JServerPermission(name));
	}
    }

}
