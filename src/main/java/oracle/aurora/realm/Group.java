package oracle.aurora.realm;

import java.security.Principal;

/**
 * A group of users and groups of a realm.
 */

public interface Group extends Principal {
}
