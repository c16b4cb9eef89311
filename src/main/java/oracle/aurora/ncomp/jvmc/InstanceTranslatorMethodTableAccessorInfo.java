/*
 * Adds an offsets array of the same length n alongside the inherited getter and setter arrays.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.tree.Syntax;

class InstanceTranslatorMethodTableAccessorInfo extends InstanceTranslatorAccessorInfo
{
    Syntax [] offsets;
    
    InstanceTranslatorMethodTableAccessorInfo(int n)
    {
	super(n);
	this.offsets = new Syntax[n];
	
    }
};
