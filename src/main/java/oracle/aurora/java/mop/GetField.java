/*
 * Folds a static field access such as Integer.MAX_VALUE into a constant form. execute resolves the
 * class name, first through the context and then with a "java.lang." prefix, and reads the public
 * field reflectively with a null receiver. It converts the value with
 * InvokeMethod.makeConstantForm. An unresolvable class becomes a dotted identifier, and any other
 * failure returns the original FieldExpression.
 */
package oracle.aurora.java.mop;

import java.lang.reflect.Field;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.tree.Context;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.FieldExpression;
import oracle.aurora.ncomp.tree.IdentifierExpression;

public class GetField 
{
    // forces registration of the SyntaxFormToClassObject methods
    private static Object ensureMethods = new oracle.aurora.java.mop.SyntaxFormToClassObjectMethods() ;

    // the FieldExpression to be executed

    private FieldExpression form = null;

    public void setForm(FieldExpression form)
    {
	this.form = form;
    }

    public FieldExpression getForm()
    {
	return this.form;
    }

    // the environment

    private Environment env = null;

    public void setEnv(Environment env)
    {
	this.env = env;
    }

    public Environment getEnv()
    {
	return this.env;
    }

    // the context

    private Context ctx = null;

    public void setCtx(Context ctx)
    {
	this.ctx = ctx;
    }

    public Context getCtx()
    {
	return this.ctx;
    }



    public GetField(Environment environment, Context context, FieldExpression expression) 
    {
	setForm(expression);
	setEnv(environment);
	setCtx(context);

    }

    public Expression execute()
    {
	if (form.getRight() instanceof IdentifierExpression) {
	    Identifier className    = ((IdentifierExpression)(form.getRight())).getIdentidier();

	    Identifier fullAniName_or_nameAsItWillBe;
	    
	    try {
		// If resolution throws, the unresolved name is used as is for forName.
		fullAniName_or_nameAsItWillBe = getCtx().getField().resolve(getEnv(),className);
	    } 
	    catch (Exception e0) {
		fullAniName_or_nameAsItWillBe = className; 
	    }
	    Class myClass = null;
	    try {
		myClass = java.lang.Class.forName(fullAniName_or_nameAsItWillBe.toString());
	    } 
	    catch (Exception e1) {
		try {
		    // The prefix retry uses the original name, not the resolved one; for Integer the class
		    // java.lang.Integer is found here.
		    myClass = java.lang.Class.forName("java.lang."+className);
		}
		catch (Exception e2) {
		}
	    }
	    if (myClass == null) {
		// result is IdentifierExpression with basicIdentifier = 
		//         className.fieldName
		return new IdentifierExpression(0,Identifier.lookup(""+className+"."+form.getId()));
	    }
	    Field field = null;
	    try {
		// getField finds only public fields, including inherited ones; a missing or non-public
		// field leaves field null and ends at the final return.
		field = myClass.getField(form.getId().toString());
	    } 
	    catch (Exception e3) {
	    }

	    // 	 if field exists
	    if (field != null) {
		try {
		    // A null receiver works only for static fields; for an instance field get throws, and
		    // the catch lets the form through unchanged.
		    Object fieldValue = field.get(null);  // get static field
		    // construct rExpression result of matching form
		    Expression result = InvokeMethod.makeConstantForm(field.getType(),fieldValue);
		    return result;
		} 
		catch (Exception e4) {
		}
	    }

	}

	return form;
    }

}
