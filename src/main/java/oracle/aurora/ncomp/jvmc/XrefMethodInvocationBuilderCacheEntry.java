/*
 * Pairs a method name with the identifier it is invoked as, as one cache entry.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;

/**
 * class used by <code>XrefMethodInvocationBuilder</code>.
 */

class XrefMethodInvocationBuilderCacheEntry 
{

    Identifier invokedAs;
    Identifier name;

    XrefMethodInvocationBuilderCacheEntry(Identifier n, Identifier i) 
    { name = n; invokedAs = i; }

}
