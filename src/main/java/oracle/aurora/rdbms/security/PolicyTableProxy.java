package oracle.aurora.rdbms.security;

import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Enumeration;

import oracle.aurora.vm.Id;

/**
 * The permissions of one schema, as the policy table grants them when
 * asked; the table is fetched at each question, so a refreshed or
 * replaced table is seen at once.
 */
public class PolicyTableProxy extends PermissionCollection {

    /**
     * Finds the policy table to ask.
     */
    public interface TableGetter {
	public PolicyTable table();
    }

    private Id schema;
    private TableGetter getter;

    public PolicyTableProxy(Id schema, TableGetter getter) {
	this.schema = schema;
	this.getter = getter;
    }

    private PermissionCollection permissions() {
	return getter.table().getPermissionsFor(schema);
    }

    /**
     * The grants come only from the table, so nothing is added here.
     */
    public void add(Permission permission) {
    }

    public boolean implies(Permission permission) {
	return permissions().implies(permission);
    }

    public Enumeration elements() {
	return permissions().elements();
    }

    public String toString() {
	return "PolicyTableProxy:" + schema;
    }
}
