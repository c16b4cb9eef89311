package oracle.aurora.vm;

/**
 * <code>oracle.aurora.vm.Id</code> identifies an owner of classes: a user
 * or a group of users, known by number.
 */

public interface Id {

    /**
     * Returns the number of this Id.
     */
    public long getNumber();

    /**
     * Returns the class of that name as this Id sees it.
     */
    public Class lookupClass(String name)
    throws ClassNotFoundException;

    /**
     * Returns whether this Id is in the group.
     */
    public boolean inGroup(Id group);

    /**
     * Returns the groups this Id is in.
     */
    public Id[] getGroups();

}
