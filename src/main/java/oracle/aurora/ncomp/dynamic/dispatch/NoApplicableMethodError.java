package oracle.aurora.ncomp.dynamic.dispatch;

/**
 * The NoApplicableMethodError is thrown by a generic function
 * when no applicable method can be found.
 *
 */

class
NoApplicableMethodError
    extends RuntimeException
{
    /**
     * Kept with the arguments so a handler can report which call found no method.
     */
    GenericFunction genericFunction;
    Object[] functionArguments;

    NoApplicableMethodError (GenericFunction genericFunction,
			     Object[] functionArguments)
    {
	this.genericFunction = genericFunction;
	this.functionArguments = functionArguments;
    }
}
