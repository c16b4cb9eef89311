/*
 * Acts as the SecurityManager for Java code running in the database. It keeps the standard
 * permission checks but adds role checks on schemas and a policy table read over the internal JDBC
 * driver. The constructor builds the policy table, and while it is being built
 * inTableInitialization makes checkPermission return early, so the table's own loading triggers no
 * checks. Role checks use the current schema, and the system schema always passes. Defining
 * classes under the listed system package prefixes requires the role named JAVASYSPRIV.
 */
package oracle.aurora.rdbms;

import java.io.FileDescriptor;
import java.security.Permission;
import java.sql.SQLException;

import oracle.aurora.rdbms.security.PolicyTable;
import oracle.aurora.rdbms.security.SchemaProtectionDomain;
import oracle.aurora.security.JServerPermission;
import oracle.aurora.vm.HotLoader;
import oracle.jdbc.driver.OracleDriver;
import oracle.sql.NUMBER;

public final
class SecurityManagerImpl extends SecurityManager {
    /**
     * Created lazily on first use and then reused for all later checks.
     */
    private static RuntimePermission checkMemberAccessPermission;
    private static RuntimePermission readFileDescriptorPermission;
    /**
     * Both role schemas are resolved once, by name, when the class is initialized.
     */
    private static final Schema JavaSysPriv = Schema.lookupRole("JAVASYSPRIV");
    private static final Schema JavaUserPriv = Schema.lookupRole("JAVAUSERPRIV");

    private PolicyTable policyTable;
    private boolean inTableInitialization;

    public SecurityManagerImpl() {
	getPolicyTable();
    }

    public PolicyTable getPolicyTable() {
	if (policyTable == null) {
	    // The flag is cleared in finally even if construction fails; on SQLException the table
	    // stays null, so the next call tries again.
	    try {
		inTableInitialization = true;
		// ensure the needed classes are preloaded
		new OracleDriver();
		new NUMBER();
		policyTable = new PolicyTable(DbmsRealm.SINGLETON,
					      "jdbc:oracle:kprb:@",
					      "SYS", "JAVA$POLICY$",
					      "JAVA$POLICY$SEQUENCE$",
					      "JAVA$POLICY$SHARED");
	    } catch (SQLException ex) {
		ex.printStackTrace();
	    } finally {
		inTableInitialization = false;
	    }
	}
	return policyTable;
    }

    private boolean hasRole(Schema r) {
        Schema current = Schema.currentSchema();

        // The system schema is compared by identity and passes every role check.
        if (DbmsRealm.theSystemSchema == current) {
            return true;
        } else {
            return current.hasRole(r);
        }
    }

    private void checkRole(Schema r) {
        if (!hasRole(r)) {
            throw new SecurityException();
        }
    }

    private boolean callerHasRole(Schema r, int depth) {
	Class[] stack = getClassContext();

	// depth indexes the class context from getClassContext; a depth past the end of the stack
	// counts as not having the role.
	return (depth < stack.length
		&& ClassHandle.lookup(stack[depth]).schema().hasRole(r));
    }

    private void checkCallerRole(Schema r, int depth) {
	if (!callerHasRole(r, depth))
	    throw new SecurityException();
    }

    private boolean checkUserNotSys() {
        // Returns false for holders of the system role; otherwise the user role is required (a
        // SecurityException is thrown if it is missing) and true is returned.
        if (hasRole(JavaSysPriv)) {
            return false;
        } else {
            checkRole(JavaUserPriv);
            return true;
        }
    }

    private native boolean checkDir(String path);

    /* Resources need execute privilege; other handles need a read HandlePermission. */
    public void checkRead(Handle h) {
        Schema schema = h.schema();

        // Resource handles need execute privilege for the current concrete schema; a handle whose
        // object type changed counts as lacking it.
        if (h instanceof ResourceHandle) {
	    boolean ok;
            Schema actor = Schema.currentSchema().concreteSchema();
	    try {
		ok = h.hasExecutePrivilege(actor);
	    } catch (ObjectTypeChangedException ex) {
		ok = false;
	    }
            if (! ok)
            {
		String msg =
		    "cannot read " + h
		    + " because " + actor
		    + " does not have execute privilege on it";
                throw new SecurityException(msg);
            }
        } else {
            // Other handles are checked as a read HandlePermission on the owning schema, with the
            // long name converted from slashes to dots.
            String objName = DbmsJava
                .longName(h.name()).replace('/', '.');
            Permission p = new HandlePermission(schema, objName, "read");
            checkPermission(p);
        }
    }

    public void checkRead(String file) {
        super.checkRead(file);
    }

    public void checkRead(String file, Object context) {
	super.checkRead(file, context);
    }

    public void checkRead(FileDescriptor fd) {
	if (readFileDescriptorPermission == null)
	    readFileDescriptorPermission =
		new RuntimePermission("readFileDescriptor");
        checkPermission(readFileDescriptorPermission);
    }

    public void checkWrite(String file) {
	super.checkWrite(file);
    }

    public void checkMemberAccess(Class clazz, int which) {
	if (which == java.lang.reflect.Member.PUBLIC)
	    return;

	// Own implementation instead of super.checkMemberAccess.
	Class[] stack = getClassContext();
	Class caller = null;
	boolean doCheck = true;

	// Frame 3 of the class context is taken as the caller; access within the same Handle, or, when
	// the caller has none, the same class loader, needs no permission.
	if (stack.length >= 4) {
	    caller = stack[3];
	}

	Handle callerHandle = ClassHandle.lookup(caller);
	Handle targetHandle = ClassHandle.lookup(clazz);
	if (callerHandle != null) {
	    doCheck = !callerHandle.equals(targetHandle);
	}
	else
	{
	    doCheck = caller.getClassLoader() != clazz.getClassLoader();
	}

	if (doCheck) {
	    if (checkMemberAccessPermission == null)
		checkMemberAccessPermission
		    = new RuntimePermission("accessDeclaredMembers");
	    checkPermission(checkMemberAccessPermission);
	}
    }

    public void checkPermission( Permission perm ) {
	// Checks are skipped while the hot loader saves and while the policy table is built; flag 2
	// disables checks, and flag 1 skips only what the system domain implies before falling into
	// the normal check.
	if (HotLoader.inSave() || inTableInitialization)
	    return;

	// debugging flags to reduce the sheer volume of security checks
	switch (SuppressSecurityChecks.flag)
	{
	    case 2:
		// turn security checks off.
		return;
	    case 1:
		// skip checks implied by the system domain
		if (SchemaProtectionDomain.getSysProtectionDomain().implies(perm))
		    return;
	    default:
		break;
	}

	super.checkPermission(perm);
    }


    public void checkPropertyAccess (String key)
    {
	// No property check is made until the policy table exists.
	if (policyTable == null)
	    return;
	super.checkPropertyAccess(key);
    }

    public void checkLink (String lib) {
	// The library named corejava may be linked without a check.
	if ("corejava".equals (lib)) return;
	super.checkLink (lib);
    }

    public void checkClassDefinition(String className) {
	// Defining classes in system packages requires JAVASYSPRIV.
  	String normalizedName = className.replace('.', '/');
  	// Dots become slashes so both name forms match the prefixes. Example: java.util.Foo becomes
  	// java/util/Foo, matches java/, and checkRole throws unless the current schema has the role or
  	// is the system schema.
  	if (normalizedName.startsWith("java/")
            || normalizedName.startsWith("javax/")
            || normalizedName.startsWith("oracle/aurora/")
            || normalizedName.startsWith("oracle/ifs/")
            || normalizedName.startsWith("oracle/jdbc/")
            || normalizedName.startsWith("oracle/rdbms/")
            || normalizedName.startsWith("oracle/sqlj/")
            || normalizedName.startsWith("oracle/sqlnet/")
            || normalizedName.startsWith("oracle/vm/")
            || normalizedName.startsWith("oracle/weak/")
            || normalizedName.startsWith("sun/tools/")
            || normalizedName.startsWith("sun/misc/")
            || normalizedName.startsWith("sun/net/")
            || normalizedName.startsWith("com/visigenic/vbroker/")
            || normalizedName.startsWith("com/sun/jndi/")
            || normalizedName.startsWith("org/omg/")
            || normalizedName.startsWith("sqlj/")
  		) {
  	    checkRole(JavaSysPriv);
  	}

    }
    public void checkCanDebug() {
	// Debugging needs the JServerPermission named Debug.
	JServerPermission.check("Debug");
    }

}
