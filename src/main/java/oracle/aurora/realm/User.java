package oracle.aurora.realm;

import java.security.Principal;

/**
 * A user of a realm: a principal with named attributes.
 */

public interface User extends Principal {
}
