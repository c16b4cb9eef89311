package oracle.aurora.rdbms.security;

import java.security.Permission;

import oracle.aurora.rdbms.Schema;

/**
 * The sys protection domain, which uses the universal checker
 * to grant whole permission types at once.
 */
class SysProtectionDomain extends SchemaProtectionDomain {

    UniversalChecker uChecker;

    SysProtectionDomain() {
	super(Schema.lookup(SchemaProtectionDomain.SYSTEM_OWNER_NUMBER));
	this.uChecker = new UniversalChecker(getPermissions());
    }

    public boolean implies(Permission p) {
	boolean result;
	// Holding the universal permission of a type grants every permission of that type without
	// checking the policy further.
	if (uChecker.hasUniversal(p))
	    result = true;
	else
	    result = super.implies(p);
	return result;
    }
}
