package oracle.aurora.realm;

/**
 * A realm seen from a session: the user that logged in, the user whose code is running, and
 * the system user.
 */

public abstract class SessionRealm implements Realm {

    /**
     * The user whose code is running now.
     */
    public abstract User currentUser();

    /**
     * The user the session logged in as.
     */
    public abstract User loginUser();

    /**
     * The realm's system user.
     */
    public abstract User systemUser();
}
