package oracle.aurora.realm;

/**
 * A realm seen from a session: the user that logged in, the user whose code is running, and
 * the system user.
 */

public abstract class SessionRealm implements Realm {
}
