package oracle.aurora.ncomp.jvmc;

import java.util.Vector;

import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.CastExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.Syntax;

/**
 * A table of methods with one slot per method group: the method that opened the slot (its base)
 * and the method the slot calls, which overrides it.  A class's virtual table starts as a copy
 * of its superclass's, the class's methods overriding slots or extending the table (see
 * TranslatedClass.ensureVirtualMethodTable); an interface's table has a slot per interface
 * method, which the methods of the implementing class override (see ClassInterfaceInfo).
 */
public class MethodTable {

    private Vector bases = new Vector();
    private Vector implementations = new Vector();
    private boolean valid = true;

    public MethodTable() {
    }

    public MethodTable(MethodTable table) {
	bases = (Vector) table.bases.clone();
	implementations = (Vector) table.implementations.clone();
	valid = table.valid;
    }

    public int size() {
	return bases.size();
    }

    public FieldDefinition getMethodGroupBase(int slot) {
	return (FieldDefinition) bases.elementAt(slot);
    }

    /**
     * A table built without a superclass's table (the superclass could not be loaded) does not
     * give the slots the classes that share it would give.
     */
    public boolean isValid() {
	return valid;
    }

    public void isValid(boolean value) {
	valid = value;
    }

    /**
     * The slot of the method group a method of that name and type belongs to; -1 if none.
     */
    public int indexOf(FieldDefinition method) {
	for (int i = 0; i < bases.size(); i++) {
	    FieldDefinition base = getMethodGroupBase(i);
	    if (base.getName() == method.getName() && base.getType() == method.getType())
		return i;
	}
	return -1;
    }

    /**
     * A new slot, at the end, that the method opens.
     */
    public void extend(InstanceMethod method) {
	bases.addElement(method.getMethod());
	implementations.addElement(method.getMethod());
    }

    /**
     * The method takes the slot of its method group, if the table has one.
     */
    public boolean override(FieldDefinition method) {
	int slot = indexOf(method);
	if (slot < 0)
	    return false;
	implementations.setElementAt(method, slot);
	return true;
    }

    /**
     * void name(jtc_context ctx): stores in each slot, through the slot's setter, the C function
     * of the method it calls (0 for an abstract one).
     */
    public Syntax buildInitializer(Identifier name, Translator translator) {
	NameMapper nm = translator.getNameMapper();
	StatementStack stores = new StatementStack(size());
	for (int i = 0; i < size(); i++) {
	    FieldDefinition m = (FieldDefinition) implementations.elementAt(i);
	    TranslatedMethod tm = TranslatedMethod.toTranslatedMethod(m);
	    Expression fptr = (tm == null || m.isAbstract())
		? (Expression) new IntExpression(0)
		: new IdentifierExpression(0, tm.getCFunctionName(translator));
	    stores.push(new ExpressionStatement(0,
		new MethodExpression(0, null, nm.methodVtblSetter(getMethodGroupBase(i)),
		    new ExpressionStack(2)
		    .push(RuntimeNames.contextArgumentExpression)
		    .push(new CastExpression(0,
			new IdentifierExpression(0, Identifier.lookup("jtc_fptr_generic")), fptr))
		    .toArray())));
	}
	return new SourceField(translator.getEnv(), null, null, 0,
	    Type.tMethod(Type.tType("V"),
		new TypeStack(1).push(RuntimeType.context).toArray()),
	    name,
	    new IdentifierStack(1).push(RuntimeNames.contextVariableName).toArray(),
	    new IdentifierStack(0).toArray(),
	    new CompoundStatement(0, stores.toArray()));
    }
}
