package oracle.aurora.realm;

/**
 * A user known to the VM by a unique <code>Id</code>.
 */

public interface UniqueIdUser extends User {
}
