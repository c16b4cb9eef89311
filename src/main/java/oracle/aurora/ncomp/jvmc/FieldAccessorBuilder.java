/*
 * Builds C preprocessor macro definitions that read or write one Java field, for instance and
 * static access alike. The constructor copies the field, constant pool index, macro name and field
 * type out of a FieldUseInfoEntry. Each make method builds a call to a runtime routine chosen from
 * the field's type, and makeDefinition wraps that call in a #define. The static variants also pass
 * an inline cache index, and they use a struct-based routine when the field is declared in the
 * class being translated.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.Syntax;

public class FieldAccessorBuilder {

    /**
     * The cache index is fetched only for static fields, so makeStaticGetter and makeStaticSetter
     * see a real index only for a static field; otherwise cacheIndex keeps its default of 0.
     * getCacheIndex computes the index on the entry's first call and reuses it on later calls.
     */
    public FieldAccessorBuilder(FieldUseInfoEntry entry, TranslatedClass translatedClass, Translator translator) {
	this.translator = translator;
	this.accessorOccurenceTranslatedClass = translatedClass;
	field = entry.field;
	poolIndex = entry.poolIndex;
	name = entry.alias;
	longName = entry.name;
	fieldJavaType = field.getType();

	if (field.isStatic()) {
            cacheIndex = entry.getCacheIndex(translatedClass);
	}
    }

    /**
     * The macro is named by the entry's long name, its parameters are args and its body is syntax;
     * the reason text names the field and its declaring class.
     */
    protected Syntax makeDefinition(Syntax syntax, Identifier[] args) {
	String reason = "field: " + field + "\ndefined in: " + field.getClassDefinition();
	return translator.makePoundDefineMacro(reason, longName, args, syntax);
    }

    public Syntax makeGetter() {
	// The body calls the type's getter routine with ctx, cpool, o, the pool index written as an
	// identifier, and r; for pool index 12 the fourth argument is the identifier "12".
	Identifier getterName = RuntimeNames.getGetterName(fieldJavaType);
	Identifier cpoolIndexName = Identifier.lookup("" + poolIndex);
	return makeDefinition(new MethodExpression(0, 
				     null, 
				     getterName,
				     new ExpressionStack(5).push(new IdentifierExpression(0, ctxIdentifier))
				           .push(new IdentifierExpression(0, cpoolIdentifier))
				           .push(new IdentifierExpression(0, oIdentifier))
				           .push(new IdentifierExpression(0, cpoolIndexName))
				           .push(new IdentifierExpression(0, rIdentifier)).toArray())
				  , getterArgs);
    }
    /**
     * Same shape as the getter, but val takes the place of r so that it lines up with setterArgs.
     */
    public Syntax makeSetter() {
	Identifier setterName = RuntimeNames.getSetterName(fieldJavaType);
	Identifier cpoolIndexName = Identifier.lookup("" + poolIndex);

	return makeDefinition(new MethodExpression(0,
				     		null,
				     		setterName,
				     		new ExpressionStack(5).push(new IdentifierExpression(0, ctxIdentifier))
				     		      .push(new IdentifierExpression(0, cpoolIdentifier))
				     		      .push(new IdentifierExpression(0, oIdentifier))
				     		      .push(new IdentifierExpression(0, cpoolIndexName))
				     		      .push(new IdentifierExpression(0, valIdentifier)).toArray())
				  , setterArgs);
    }

    public Syntax makeStaticGetter() {
	Identifier poolIndexName = Identifier.lookup("" + poolIndex);
	// cacheIndex is the value fixed in the constructor; it is meaningful only for a static field.
	Expression cacheIndexExpr = Syntax.make(cacheIndex);
						   
	Expression methodCall = null;

	ClassDefinition classDefinition = field.getClassDefinition();
	// Identity comparison: the struct form is chosen only when the field's declaring class is the
	// very definition being translated here.
	if (accessorOccurenceTranslatedClass.getClassDefinition() == classDefinition) {
	    Identifier getterName = RuntimeNames.getStaticInstanceStructGetterName(fieldJavaType);
	    // The struct identifier is "jtcstructStatic_" followed by the C form of the class name,
	    // and the name mapper supplies the member name within that struct.
	    Identifier structName = Identifier.lookup("jtcstructStatic_" + JavaName.toC(classDefinition.getName().toString()));
	    Identifier fieldName = Identifier.lookup("" + translator.getNameMapper().structFieldNameString(field));
	    methodCall = new MethodExpression(0,
				    	      null, 
				    	      getterName,
				    	      new ExpressionStack(5).push(new IdentifierExpression(0, poolIndexName))
				    	            .push(cacheIndexExpr)
				    	            .push(new IdentifierExpression(0, structName))
				    	            .push(new IdentifierExpression(0, fieldName))
				    	            .push(new IdentifierExpression(0, rIdentifier)).toArray());
 	} else {
	    // For a field of another class, only the pool index, the cache index and r are passed.
	    Identifier getterName = RuntimeNames.getStaticGetterName(fieldJavaType);
	    methodCall = new MethodExpression(0,
				    	      null, 
				    	      getterName,
				    	      new ExpressionStack(3).push(new IdentifierExpression(0, poolIndexName))
				    	            .push(cacheIndexExpr)
				    	            .push(new IdentifierExpression(0,rIdentifier)).toArray());
	}

        // The static getter macro takes only r, since no object operand exists.
        return makeDefinition(methodCall, staticGetterArgs); 
    }   

    public Syntax makeStaticSetter() {
	Identifier poolIndexName = Identifier.lookup("" + poolIndex);
	Expression cacheIndexExpr = Syntax.make(cacheIndex);

	Expression methodCall = null;

	ClassDefinition classDefinition = field.getClassDefinition();
	// Uses the same declaring-class test as makeStaticGetter, so a getter and a setter for one
	// field pick matching routine families.
	if (accessorOccurenceTranslatedClass.getClassDefinition() == classDefinition) {
	    Identifier setterName = RuntimeNames.getStaticInstanceStructSetterName(fieldJavaType);
	    Identifier structName = Identifier.lookup("jtcstructStatic_" + JavaName.toC(classDefinition.getName().toString()));
	    Identifier fieldName = Identifier.lookup("" + translator.getNameMapper().structFieldNameString(field));
	    methodCall = new MethodExpression(0,
						    null, 
						    setterName,
						    new ExpressionStack(5).push(new IdentifierExpression(0, poolIndexName))
						          .push(cacheIndexExpr)
						          .push(new IdentifierExpression(0, structName))
						          .push(new IdentifierExpression(0, fieldName))
						          .push(new IdentifierExpression(0, valIdentifier)).toArray());
	} else {
	    // Passes val instead of r, matching staticSetterArgs.
	    Identifier setterName = RuntimeNames.getStaticSetterName(fieldJavaType);
	    methodCall = new MethodExpression(0,
						    null, 
						    setterName,
						    new ExpressionStack(3).push(new IdentifierExpression(0, poolIndexName))
						          .push(cacheIndexExpr)
						          .push(new IdentifierExpression(0, valIdentifier)).toArray());
	}
        return makeDefinition(methodCall, staticSetterArgs); 
    }

    /**
     * Macro parameter lists; each name must equal an identifier used in the matching body (o, r,
     * val) so that the preprocessor substitutes it at expansion.
     */
    protected static Identifier[] getterArgs = { Identifier.lookup("o"), Identifier.lookup("r") };
    protected static Identifier[] setterArgs = { Identifier.lookup("o"), Identifier.lookup("val") };
    protected static Identifier[] staticGetterArgs = { Identifier.lookup("r") };
    protected static Identifier[] staticSetterArgs = { Identifier.lookup("val") };

    private Translator translator;
    /**
     * Class whose translation emits these accessors; the static methods compare its definition
     * with the field's declaring class.
     */
    private TranslatedClass accessorOccurenceTranslatedClass;
    private FieldDefinition field;
    private Identifier name;
    private Identifier longName;

    private Type fieldJavaType;

    private int poolIndex;
    private int cacheIndex;


    /**
     * ctx and cpool are not macro parameters, so they bind to whatever those names mean where the
     * macro expands.
     */
    private static final Identifier ctxIdentifier = Identifier.lookup("ctx");
    private static final Identifier valIdentifier = Identifier.lookup("val");
    private static final Identifier cpoolIdentifier = Identifier.lookup("cpool");
    private static final Identifier rIdentifier = Identifier.lookup("r"); 
    private static final Identifier oIdentifier = Identifier.lookup("o"); 

}
