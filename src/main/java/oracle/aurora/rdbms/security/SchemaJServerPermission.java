package oracle.aurora.rdbms.security;

import java.security.BasicPermission;
import java.security.Permission;
import java.security.PermissionCollection;

import oracle.aurora.rdbms.Schema;
import oracle.aurora.security.JServerPermission;

/**
 * Derivation of JServerPermission which carries around knowledge
 * of which schema issued it.
 */

public class SchemaJServerPermission extends JServerPermission
    implements SchemaPermission {

    //The JServerPermission string
    private String base;

    //The target with any leading base prefix removed
    private String target;

    //The actions string; "*" means all actions
    private String actions;

    //Handy to have
    private boolean allActions;

    //Permission built from the adjusted target
    private Permission targetPermission;
    
    /**
     * The canonical constructor.  
     * @param base The actual prefix used to create a base JServerPermission 
     * string; this "adjusts" all target names
     * @param target A full, unadjusted target string
     * @param actions For implied schemas to be accessible, actions must either
     * be the universal actions set, or include the specific action sought.
     */
    public SchemaJServerPermission(String base, String target, String actions) {
	// The target is adjusted before the superclass sees it, so "base.base.x" and "base.x" both
	// name the permission "base.x".
	super(base+"."+adjustedTarget(base,target));
	this.base = base;
	this.target = adjustedTarget(base,target);
	this.targetPermission = new JServerPermission(this.target);
	this.actions = actions;
	this.allActions = actions!=null && actions.equals("*");
    }

    /**
     * Compute an adjusted target by discarding an
     * initial substring identical to base.
     * @param base The base string of which target should be assumed a superstring
     * @param target The proposed target superstring
     * @returns The string target, possibly truncated from the front by base
     */
    private static String adjustedTarget(String base, String target) {
	// Only a prefix followed by a dot is stripped; a target equal to base alone, or starting with
	// base but no dot, is kept whole.
	if (target.startsWith(base+"."))
	    target = target.substring(base.length()+1);
	return target;
    }

    /**
     * Compare with the given permission.  Permissions must both be 
     * SchemaJServerPermissions, have the same base, and target must be the 
     * same.
     */
    public boolean equals(Permission rhs) {
	boolean result = false;
	
	if (rhs instanceof SchemaJServerPermission) {
	    SchemaJServerPermission realRhs = (SchemaJServerPermission) rhs;
	    // Actions take no part in equality, so two permissions differing only in actions compare
	    // equal and hash alike.
	    result = base.equals(realRhs.base) && target.equals(realRhs.target);
	}
	return result;
    }

    /**
     * @returns an empty actions string
     */
    public String getActions() {
	// The actions string is kept only for implication and is never reported.
	return "";
    }

    /**
     * @return Consistent with equals
     */
    public int hashCode() {
	// Summing the two hashes keeps this consistent with equals, which compares exactly base and
	// target.
	return base.hashCode() + target.hashCode();
    }

    /**
     * Only SchemaJServerPermissions can be implied.
     * @param rhs The permission we want the current one to imply
     * @returns whether the current permission implies the given one.
     */
    public boolean implies(Permission rhs) {
	boolean result = false;
	
	if (rhs instanceof SchemaJServerPermission)
	    result = implies((SchemaJServerPermission) rhs);
	
	return result;
    }

    /**
     * Requires the same base, the prefix rule on target
     * and containment for the actions string.
     * @param rhs The permission we want the current one to imply
     * @returns whether the current permission implies the given one.
     */
    public boolean implies(SchemaJServerPermission rhs) {
	boolean ok = true;

	//Must have same base
	if (ok)
	    ok = base.equals(rhs.base);

	//Target must be implied through the target permission
	if (ok)
	    ok = this.targetPermission.implies(rhs.targetPermission);

	//If the rhs has no actions, we'll demand that this not either
	if (ok && rhs.actions == null)
	    ok = actions == null;

	/*
	  If the rhs has actions, and the lhs doesn't have all, 
	  then actions must exist and must include those for the rhs.
	*/
	if (ok && rhs.actions!=null && !allActions)
	    ok = actions!=null && actions.indexOf(rhs.actions)>=0;

	return ok;
    }

    /**
     * For a given schema, returns a permission collection that matches
     * this one, but with an appropriately substituted target.
     */
    public PermissionCollection getPermissionFor(Schema reqSchema) {
	PermissionCollection impliedCollection = ((BasicPermission) this).newPermissionCollection();

	//Target covers everything in the requested schema
	String localTarget = reqSchema.toString()+".*";
	SchemaJServerPermission alteredPermission = 
	    new SchemaJServerPermission(base, localTarget, actions); 
	impliedCollection.add(alteredPermission);

	return impliedCollection;
    }
}
