/*
 * Pairs getter and setter macro arrays of equal length n, index i of each belonging to the same
 * field; fields is left null.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;

class InstanceTranslatorAccessorInfo
{
    InstanceTranslatorAccessorInfo(int n)
    {
	this.getters = new Syntax[n];
	this.setters = new Syntax[n];
    }
    Statement [] fields;
    Syntax [] getters;
    Syntax [] setters;
};
