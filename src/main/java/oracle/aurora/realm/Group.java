package oracle.aurora.realm;

import java.security.Principal;
import java.util.Enumeration;

/**
 * A group of users and groups of a realm.
 */

public interface Group extends Principal {

    /**
     * Adds a user or group; returns whether the group changed.
     */
    public boolean addMember(Principal user);

    /**
     * Returns whether the user or group is a member.
     */
    public boolean isMember(Principal member);

    /**
     * The users and groups that are members.
     */
    public Enumeration members();

    /**
     * Removes a user or group; returns whether the group changed.
     */
    public boolean removeMember(Principal user);
}
