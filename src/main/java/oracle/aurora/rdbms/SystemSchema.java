/*
 * Represents the schema with owner number 0. It also acts as an end-of-call callback that clears
 * the cached schema roles, and set() registers that callback. hasRole returns true for every role.
 */
package oracle.aurora.rdbms;

import oracle.aurora.memoryManager.Callback;
import oracle.aurora.memoryManager.EndOfCallRegistry;

/**
 * This represents the system schema of a DBMS instance.
 */

public final class SystemSchema extends DbmsUser implements Callback {
    private static boolean set = false;

    SystemSchema () {
	ownerNumber = 0;
	name = Schema.lookupName (ownerNumber, false, true, false, null);
	intern ();
    }

    public void act (Object obj) { Schema.clearCachedSchemaRoles (); }

    void set () {
	if (set) return;
	EndOfCallRegistry.registerCallback (this);
	return;
    }

    public boolean hasRole (Schema role) { return true; }
}
