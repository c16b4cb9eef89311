/*
 * Turns one class-use entry into a block of #define constants. The first maps the alias to the
 * class name. The second maps the name to a JTC_GET_CLASS call on the constant-pool index. A
 * third, optional one names the allocated instantiation cache slot.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.cpp.Block;

/**
 *
 * ClassObjectGetterBuilder builds the definitions of the macros needed by a class object
 * getter.
 *
 */

public class ClassObjectGetterBuilder {
    private ClassUseInfoEntry info;
    private Translator trans;


    public ClassObjectGetterBuilder(ClassUseInfoEntry info, Translator trans) {
	this.trans = trans;
	this.info = info;
    }

    public Syntax make() {
	// The pool index becomes an identifier so it prints as a literal argument; poolIndex 7 yields
	// JTC_GET_CLASS(7).
	Identifier i = Identifier.lookup(info.poolIndex+"");
	// The third element is null when the entry needs no instantiatable cache entry.
	Syntax[] retval =
	    { trans.makePoundDefineConstant("Class name alias",info.alias,info.name),
	      trans.makePoundDefineConstant("Index in constant pool",
					    info.name, new MethodExpression(0 /* unused */,
									    null /* unused */,
									    Identifier.lookup("JTC_GET_CLASS"),
									    new ExpressionStack(1).push(new
													IdentifierExpression(0 /* unused */, i)).toArray())),
	  (info.needsInstantiatableCacheEntry) ?
	      trans.makePoundDefineConstant("cache of instantiatable class object",
					    Identifier.lookup(NameMapper.classToinstantiatableClassMacroName(info.alias)),
					    Syntax.make(info.instantiatableCache))
	    : null};
	return new Block(null /* unused */,retval);
    }
}
