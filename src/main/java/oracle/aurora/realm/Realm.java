package oracle.aurora.realm;

/**
 * A realm: the users, groups and access control lists that it knows by name.
 */

public interface Realm {
}
