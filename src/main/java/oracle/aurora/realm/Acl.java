package oracle.aurora.realm;

/**
 * An access control list of a realm, looked up by name.
 */

public interface Acl {
}
