package oracle.aurora.vm;

/**
 * <code>oracle.aurora.vm.IdManager</code> maps names, indexes and
 * classes to <code>Id</code>s.
 */

public interface IdManager {

    /**
     * Returns the Id for a name.
     */
    public Id
    getId(String name)
    throws IdNotFoundException;

    /**
     * Returns the Id for an index.
     */
    public Id
    getId(long index)
    throws IdNotFoundException;

    /**
     * Returns the owner of the class.
     */
    public Id
    owner(Class someClass)
    throws IdNotFoundException;

    /**
     * Return Id of current session.
     */
    public Id
    currentId();

    /**
     * Return an Id outside the range of any returnable Id.
     */
    public Id
    invalidId();

}
