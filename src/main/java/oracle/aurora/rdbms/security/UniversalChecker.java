/*
 * Answers whether a granted permission collection implies the all-covering permission of a given
 * permission's type, for runtime, file, socket, JServer and property permissions. indexOf maps a
 * permission to a type slot, compute asks the collection once per slot, and universalPermission
 * builds each all-covering permission lazily into a static array shared by every instance. Answers
 * are cached per instance in known and universal, so later changes to the granted collection are
 * not seen for a slot already asked.
 */
package oracle.aurora.rdbms.security;

import java.io.FilePermission;
import java.net.SocketPermission;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.PropertyPermission;

import oracle.aurora.security.JServerPermission;

/**
 * Checks whether a permission collection grants the universal
 * permission of a given permission's type.
 */
public class UniversalChecker
{

    static final int X_RuntimePermission = 0;
    static final int X_FilePermission = 1;
    static final int X_SocketPermission = 2;
    static final int X_JServerPermission = 3;
    static final int X_PropertyPermission = 4;

    /**
     * Array sizes are this plus one, so it must equal the highest slot index; a new type needs a
     * new slot and a raised maximum.
     */
    static final int MAX_X_PERMISSION = 4;

    private static Permission universalPermissions[] = new Permission[MAX_X_PERMISSION+1];
    
    private boolean universal[] = new boolean[universalPermissions.length];
    private boolean known[] = new boolean[universalPermissions.length];
    private PermissionCollection granted;

    public UniversalChecker(PermissionCollection granted) {
	this.granted = granted;
    }

    public boolean hasUniversal(Permission p) {
	// Any other permission type gets -1 and so is never universal here.
	int xPerm = indexOf(p);
	boolean result = false;

	if (xPerm >= 0) {
	    compute(xPerm);
	    result = universal[xPerm];
	}
	return result;
    }

    private void compute(int xPerm) {
	if (!known[xPerm]) {
	    Permission uPerm = universalPermission(xPerm);
	    universal[xPerm] = granted.implies(uPerm);
	    known[xPerm] = true;
	}
    }

    /**
     * Maps a permission to its type slot, or -1 for unhandled types.
     */
    private int indexOf(Permission p) {
	int result;

	// Subclasses match their parent's slot, so a SchemaJServerPermission lands in the
	// JServerPermission slot.
	if (p instanceof RuntimePermission)
	    result = X_RuntimePermission;
	else if (p instanceof FilePermission)
	    result = X_FilePermission;
	else if (p instanceof SocketPermission)
	    result = X_SocketPermission;
	else if (p instanceof JServerPermission)
	    result = X_JServerPermission;
	else if (p instanceof PropertyPermission)
	    result = X_PropertyPermission;
	else
	    result = -1;

	return result;
    }

    private Permission universalPermission(int xPerm) {
	//Created lazily and cached for all instances
	if (universalPermissions[xPerm] == null) {
	    Permission p;
	    switch(xPerm) {
	    case X_RuntimePermission:
		p = new RuntimePermission("*");
		break;
	    case X_FilePermission:
		// This target with all four actions covers every file.
		p = new FilePermission("<<ALL FILES>>","read,write,execute,delete");
		break;
	    case X_SocketPermission:
		p = new SocketPermission("*","accept,connect,listen,resolve");
		break;
	    case X_JServerPermission:
		p = new JServerPermission("*");
		break;
	    case X_PropertyPermission:
		p = new PropertyPermission("*","read,write");
		break;
	    // indexOf only yields 0 to 4 or -1, and -1 never reaches here.
	    default:
		p = null;
	    }
	    universalPermissions[xPerm] = p;
	}
	return universalPermissions[xPerm];
    }
}
