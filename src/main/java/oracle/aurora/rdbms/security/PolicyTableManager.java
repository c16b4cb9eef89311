package oracle.aurora.rdbms.security;

import oracle.aurora.rdbms.SecurityManagerImpl;
import oracle.aurora.vm.EnvironmentSpecific;

/**
 * Finds the policy table in force, and says how much the policy code
 * reports of its checks: nothing at 0, more at each higher level.
 */
public class PolicyTableManager {

    static int debugLevel = 0;

    public static int getDebugLevel() {
	return debugLevel;
    }

    /**
     * The table of the environment's security manager.
     */
    public static PolicyTable getTable() {
	return ((SecurityManagerImpl) EnvironmentSpecific.securityManager()).getPolicyTable();
    }
}
