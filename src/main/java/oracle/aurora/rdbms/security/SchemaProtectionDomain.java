package oracle.aurora.rdbms.security;

import java.security.AccessControlContext;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.ProtectionDomain;
import java.util.Hashtable;

import oracle.aurora.rdbms.Schema;

/**
 * Derivation of ProtectionDomain bound to a schema.
 */
public class SchemaProtectionDomain extends ProtectionDomain {

    static final int SYSTEM_OWNER_NUMBER = 0;

    private static SchemaProtectionDomain sysProtectionDomain = null;
    private static AccessControlContext sysAccessControlContext = null;
    //Cache of protection domains keyed by schema
    private static Hashtable protectionDomains = new Hashtable();

    /**
     * The policy table is fetched at construction time, so each domain gets the proxy of whatever
     * table is current then.
     */
    private static PolicyTableProxy.TableGetter getter= new PolicyTableProxy.TableGetter() {
	public PolicyTable table() {
	    return PolicyTableManager.getTable();
	}
    };

    public SchemaProtectionDomain(Schema schema) {
	super(new SchemaCodeSource(schema), 
	      getter.table().getProxy(schema));
    }

    public Schema getSchema() {
	return ((SchemaCodeSource) getCodeSource()).getSchema();
    }

    public int hashCode() {
	return getSchema().hashCode();
    }

    public boolean equals(Object rhs) {
	boolean result;
	
	if (rhs instanceof SchemaProtectionDomain)
	    result = getSchema().equals( ((SchemaProtectionDomain)rhs).getSchema() );
	else 
	    result = super.equals(rhs);

	return result;
    }

    public String toString() {
	return getSchema().toString();
    }

    public boolean implies(Permission p) {
	boolean result = super.implies(p);

	//Schema permissions may also be implied for this domain's own schema
	if (!result && p instanceof SchemaJServerPermission) {
	    SchemaJServerPermission schemaJPerm = (SchemaJServerPermission) p;
	    PermissionCollection tester = schemaJPerm.getPermissionFor(getSchema());
	    result = tester.implies(p);
	}
	    
	return result;
    }

    public static SchemaProtectionDomain getSysProtectionDomain() {
	// Lazy creation is unsynchronized; concurrent first calls may each build a sys domain.
	if (sysProtectionDomain==null) 
	    sysProtectionDomain = new SysProtectionDomain();
	return sysProtectionDomain;
    }

    private synchronized static AccessControlContext getSysAccessControlContext() {
	if (sysAccessControlContext==null) {
	    ProtectionDomain array[] = new ProtectionDomain[1];
	    array[0] = getSysProtectionDomain();
	    sysAccessControlContext = new AccessControlContext(array);
	}
	return sysAccessControlContext;
    }

    private static SchemaProtectionDomain getProtectionDomain(Schema s) {
	SchemaProtectionDomain result;
	
	// The system owner always maps to the single sys domain and is never cached in the table.
	if (s.ownerNumber() == SYSTEM_OWNER_NUMBER)
	    result = getSysProtectionDomain();
	else {
	    result = (SchemaProtectionDomain) protectionDomains.get(s);
	    if (result == null) {
		result = new SchemaProtectionDomain(s);
		protectionDomains.put(s,result);
	    }
	}
	
	return result;
    }

    /**
     * Builds an access control context from the given owners and user domains.
     * @param owners: A list of integer granting principals
     * @param nOwners: The number of actual valid owners in the owner array supplied
     * @param userProtectionDomains Additional domains to include
     * @param privileged Whether the user is privileged
     * @param definers Only reported in debug output
     */
    private static AccessControlContext fabricateAccessContext(int[] owners, int nOwners,
							       ProtectionDomain[] userProtectionDomains,
							       boolean privileged,
							       boolean definers) {
	AccessControlContext result;
	int xOwner;
	int xAccess;
	int xUser;
	int len;

	int userProtectionDomainsLength = userProtectionDomains==null ? 
	    0 : userProtectionDomains.length;

	if (debugFlag()) {
	    System.out.print("fabricateAccessContext: privileged "+privileged+
			     ", definers "+definers+
			     ", current Schema "+Schema.currentSchema());
	    System.out.print("  "+nOwners+ " owners: ");
	    for (int x =0;x<nOwners;x++)
		System.out.print(owners[x]+", ");
	    System.out.println();
	    System.out.println("  "+userProtectionDomainsLength+" userProtectionDomains");
	    for (int x =0;x<userProtectionDomainsLength;x++)
		System.out.print("    "+userProtectionDomains[x]);
	    System.out.println();
	}
	//Unprivileged   always adds the current context to the access stack
	boolean useCurrent;
	boolean useSys;
	boolean sysOnly;

	xAccess = 0;
	xOwner = 0;
	useCurrent = !privileged;
	// With no owners the sys domain is appended, so len reserves its slot up front.
	useSys = nOwners==0;
	len = (nOwners-xOwner) +
	    userProtectionDomainsLength +
	    (useCurrent ? 1 : 0) +
	    (useSys ? 1 : 0);
	if (debugFlag())
	    System.out.println("  len = "+len);
	sysOnly = true;

	ProtectionDomain stackAccessContext[] = new ProtectionDomain[len];

	/**
	 * Copy the non-sys owners in.  But note that we classify as sys if
	 * any is sys.
	 */
	for (;xOwner<nOwners;) {
	    // Sys owners take no slot here, which leaves trailing null slots in the array when any are
	    // present.
	    if (owners[xOwner]==SYSTEM_OWNER_NUMBER) {
		useSys = true;
		xOwner++;
	    } else {
		sysOnly = false;
		stackAccessContext[xAccess++] = 
		    new SchemaProtectionDomain(Schema.lookup(owners[xOwner++]));
	    }
	}

	for (xUser=0;xUser<userProtectionDomainsLength;xUser++) {
	    sysOnly = false;
	    stackAccessContext[xAccess++] = userProtectionDomains[xUser];
	}

	/**
	 * When unprivileged, the stack access context is augmented
	 * with the context of the current schema, at the back.
	 */

	if (useCurrent) {
	    Schema current = Schema.currentSchema();
	    // A current schema owned by the system adds the sys domain rather than a schema domain.
	    if (current.ownerNumber() != SYSTEM_OWNER_NUMBER) {
		sysOnly = false;
		stackAccessContext[xAccess++] = getProtectionDomain(current);
	    } else {
		useSys = true;
	    }
	}

	// If every contributor was sys, the shared cached single-domain context is returned instead of
	// the built array; len of zero never gets here, giving an empty context.
	if (sysOnly && len>0) {
	    // Everything is granted by the sys protection domain.

	    result = getSysAccessControlContext();
	    if (debugFlag())
		System.out.println(" Result: getSysAccessControlContext()");
	} else {
	    if (useSys) {
		// The sys domain goes last; any slot left unused stays null.
		stackAccessContext[xAccess++] = getSysProtectionDomain();
	    }
	    
	    result = new AccessControlContext(stackAccessContext);
	    if (debugFlag()) {
		System.out.println(" Result");
		for (int xContext =0;xContext<stackAccessContext.length;xContext++) {
		    System.out.println("    "+xContext+": "+stackAccessContext[xContext]);
		}
	    }
	}
	return result;
    }

/**
 * Builds a protection domain for the schema of the given owner number.
 */

    private static ProtectionDomain fabricateProtectionDomain(int owner) {
	return new SchemaProtectionDomain(Schema.lookup(owner));
    }



    private static boolean debugFlag() {
	return PolicyTableManager.getDebugLevel()>3;
    }
}
