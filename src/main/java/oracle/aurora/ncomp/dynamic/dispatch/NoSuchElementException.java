package oracle.aurora.ncomp.dynamic.dispatch;

/**
 * The NoSuchElementException signals that a requested element
 * is not present.
 *
 */

class
NoSuchElementException
    extends RuntimeException
{
    /**
     * Only carries a message; unchecked, so callers need not declare it.
     */
    NoSuchElementException (String s)
    {
	super(s);
    }
}
