package oracle.aurora.server.tools.loadjava;

/**
 * Has no members.
 */
class DropJavaImpl {
    

    
} /* end class DropJavaImpl */
