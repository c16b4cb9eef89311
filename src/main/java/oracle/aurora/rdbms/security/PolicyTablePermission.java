package oracle.aurora.rdbms.security;

import java.security.BasicPermission;

/**
 * The permission to change the policy table's rows for one permission
 * type and name, named "<i>type</i>#<i>name</i>", the type written as
 * "<i>schema number</i>:<i>class name</i>".
 */
public class PolicyTablePermission extends BasicPermission {

    public PolicyTablePermission(String name) {
	super(name);
    }
}
