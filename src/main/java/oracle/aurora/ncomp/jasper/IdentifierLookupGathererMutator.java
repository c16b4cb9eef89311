/*
 * Passes each string the walker hands to run over to the owning class transformer, and returns the
 * expression it gets back, which refers to that string's shared static Identifier constant.
 */
package oracle.aurora.ncomp.jasper;

import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.walkers.IdentifierLookupStringExprProcessor;

class IdentifierLookupGathererMutator
	implements IdentifierLookupStringExprProcessor
{
	IdentifierLookupGathererClassTransformer classTransformer;

	public Expression
	run(String v)
	{
		return classTransformer.substituteByStaticConstant(v);
	}

	IdentifierLookupGathererMutator(IdentifierLookupGathererClassTransformer t)
	{
		classTransformer= t;
	}
}
