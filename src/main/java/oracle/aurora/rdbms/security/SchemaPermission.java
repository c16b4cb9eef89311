package oracle.aurora.rdbms.security;

import java.security.PermissionCollection;

import oracle.aurora.rdbms.Schema;

/**
 * Permission that can produce a matching permission collection for a given schema.
 */
public interface SchemaPermission {

    /**
     * Returns a collection holding a permission for reqSchema whose implication decides access.
     */
    PermissionCollection getPermissionFor(Schema reqSchema);
}
