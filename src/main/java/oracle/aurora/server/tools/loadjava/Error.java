package oracle.aurora.server.tools.loadjava;

/**
 * Has no members.
 */
class Error {

} /* end class Error */
