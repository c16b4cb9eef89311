package oracle.aurora.ncomp.dynamic.dispatch;

/**
 * This class is used as a discriminator value for single dispatch generic
 * functions. Single dispatch is defined by a generic function for
 * which only the first argument determines its effective
 * method.
 * 
 */

public class
SingleDispatchDiscriminator
    extends Discriminator
{
    /**
     * Returns the first level of the hash table for the effective
     * method cache. Indexed by the class of the first argument.
     */
    public final Object get (Object a)
    {
	// Keyed by the runtime class of the argument; a null argument throws NullPointerException.
	return table.get(a.getClass());
    }
}
