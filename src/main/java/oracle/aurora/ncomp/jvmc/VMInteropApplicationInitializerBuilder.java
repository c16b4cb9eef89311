/*
 * Generates the C source file "ncfp", which registers pre-translated classes with the runtime.
 * make appends three parts to one lazily created CFile: the jtc runtime include, an extern
 * declaration of each class's method-pointer-table initializer function, and the tables. The
 * tables are a class-name table, a table of those initializer functions, and a hash table built
 * from the collected names. The classes and translator come from the constructor, and the
 * initializer names come from the translator's name mapper. main builds the class list from
 * command-line class names and hands the finished file to the translator to emit.
 */
package oracle.aurora.ncomp.jvmc;

import java.util.Vector;

import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.BatchEnvironment;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.ArrayExpression;
import oracle.aurora.ncomp.tree.CastExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.Splicer;
import oracle.aurora.ncomp.tree.StringExpression;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.c.RuleComment;
import oracle.aurora.ncomp.tree.cpp.Include;

public 
class VMInteropApplicationInitializerBuilder  {

	/**
	 * Filled only by makeClassNameTable with the slash-separated class names, in class order; it
	 * stays null until that method has run.
	 */
	String classNames[];
	protected CFile computeSource() { 
		return
			new CFile(
				"ncfp",
				"Registered pre-translated classes and their method-fptr initializers.",
				"Contains tables of names of pre-translated classes and \n" +
				"corresponding method function pointer initializers.\n"
			);
	}
	private CFile source = null;
	public  CFile getSource() { 
		if (source == null) source = computeSource();
		return source;
	}


	/**
	 * Every call adds to the same cached CFile rather than a fresh one, so the parts appear in the
	 * order includes, declarations, tables.
	 */
	public CFile make() {
		getSource().add(makeIncludes()).
			    add(makeDeclarations()).
			    add(makeTables());
		return getSource();
	}
	protected Environment computeEnv() { 
		return getTranslator().getEnv();
	}
	private Environment env = null;
	public  Environment getEnv() { 
		if (env == null) env = computeEnv();
		return env;
	}

	/**
	 * Describes a void function that takes no arguments, named id, so that the C table can refer
	 * to it before its definition.
	 */
	protected FieldDefinition makeClassFptrTableInitializerDeclaration(
		Identifier id,
		ClassDefinition cls
	) {
		return new SourceField(
			/*env*/			 env,
			/*where*/        null,
			/*doc*/          " method fptr table inoitializer for " + cls + "",
			/*modifiers*/    0,
			/*type*/         Type.tMethod(Type.tType("V"), new TypeStack(0).toArray()),
			/*name*/         id,
			/*args names*/   new IdentifierStack(0).toArray(),
			/*args types*/   new IdentifierStack(0).toArray(),
			/*value*/        null
		);
	}

	/**
	 * C names of the two emitted tables; the runtime side reads them under these names.
	 */
	static Identifier classInitFptrTableName = 
		Identifier.lookup("jtc_fptr_table_table");
	static Identifier classNameTableName     = 
		Identifier.lookup("jol_native_compiled_class_table");

	/**
	 * The same mapping is used by both the declarations and the pointer table, so each table entry
	 * matches a declared function.
	 */
	protected Identifier makeClassFptrTableInitializerName(ClassDefinition clazz) {
		return getTranslator().getNameMapper().classFptrFunc(clazz);
	}

	/**
	 * Each class's initializer function is cast to lgenfp_t, in class order, and the array
	 * initializer puts an IntExpression 0 before those casts. For example, classes A and B give 0,
	 * (lgenfp_t)fA, (lgenfp_t)fB, where fA and fB are the mapped names.
	 */
	protected SourceField makeClassInitFptrTable() {
		TranslatedClass[] classes = getClasses();
		Expression[] fps = new Expression[classes.length];
		if (classes != null){
			for (int i = 0; i < classes.length; i++){
				Identifier fptrFunc = makeClassFptrTableInitializerName(
							classes[i].getClassDefinition()
						      );
				fps[ i ] =
					new CastExpression(
						0,
						new IdentifierExpression(
							0,
							Identifier.lookup("lgenfp_t")
						),
						new IdentifierExpression(0, fptrFunc)
					);
			}
		}

		return new SourceField( 
			/*env*/ 0,
			/*where*/ null,
			/*doc*/ null,
			/*modifiers*/ 0, 
			/*type*/ Type.tType("Loracle/aurora/ncomp/jvmc/jtc_lgenfp_array;"),
			/*name*/ classInitFptrTableName, 
			/*args*/ null, 
			/*exceptions*/ null, 
			/*value*/ new ArrayExpression(
			/*where*/ 0,
			/*args*/ new ExpressionStack(2)
				.push(new IntExpression(0))
				.push(fps)
				.toArray()
		));
	}
	/**
	 * Builds the name table as a " " entry, then one jtc_text_star cast per class name, then a 0
	 * cast to jtc_text_star. Dots become slashes, so java.lang.Foo is emitted as java/lang/Foo. As
	 * a side effect it records the same strings in classNames.
	 */
	protected Syntax makeClassNameTable() { 
		TranslatedClass[] classes = getClasses();
		classNames = new String[classes.length];
		Expression[]         names = new Expression[classes.length];

		if (classes != null){
			for (int i = 0; i < classes.length; i++){
				String nameString = 
					classes[i].getClassDefinition().getName().toString().replace('.','/');
				Expression nameLiteral = Syntax.make(nameString);
				// Kept for the hash-table builder in makeTables, which needs the exact strings
				// placed in the name table.
				classNames[i] = nameString;
				names[ i ] = 
					new CastExpression(
						0,
						new IdentifierExpression(
							0,
							Identifier.lookup("jtc_text_star")
						),
						nameLiteral
					);
			}
		}

		return new SourceField( 
			/*env*/ 0,
			/*where*/ null,
			/*doc*/ null,
			/*modifiers*/ 0, 
			/*type*/ Type.tType("Loracle/aurora/ncomp/jvmc/jtc_text_star_array;"),
			/*name*/ classNameTableName, 
			/*args*/ null, 
			/*exceptions*/ null, 
			/*value*/ new ArrayExpression(
			/*where*/ 0,
			/*args*/ new ExpressionStack(3)
				.push(
					new CastExpression(
						0,
						new IdentifierExpression(
							0,
							Identifier.lookup("jtc_text_star")
						),
						new StringExpression(0, " ")
					)
				)
				.push(names)
				.push(
					new CastExpression(
						0,
						new IdentifierExpression(
							0,
							Identifier.lookup("jtc_text_star")
						),
						new IntExpression(0)
					)
				)
				.toArray()
		));
	}


	/**
	 * Produces one extern declaration per class, under a rule comment, in the same order as the
	 * tables.
	 */
	protected Syntax makeDeclarations() {
		TranslatedClass[] classes = getClasses();
		Splicer declarations = new Splicer(
			new RuleComment("extern declarations")
		);

		if (classes != null){
			for (int i= 0; i< classes.length; i++){
				TranslatedClass tc = classes[i];
				declarations.add(
					makeClassFptrTableInitializerDeclaration(
						makeClassFptrTableInitializerName(tc.getClassDefinition()),
						tc.getClassDefinition()
					)
				);
			}
	        }

		return declarations;
	}

	protected Syntax makeIncludes() {
		return new Include("JVMC runtime", "jtc");
	}

	/**
	 * The order of the add calls matters. makeClassNameTable is evaluated first and fills
	 * classNames before the hash-table builder is constructed with it.
	 */
	private Syntax makeTables() { 
		return new Splicer(new RuleComment("translated class tables"))
			    .add(makeClassNameTable())
			    .add(makeClassInitFptrTable())
			    .add(new PreTranslatedClassNameHashTableBuilder(classNames).build());
	}

	private TranslatedClass[] classes = null;
	public  TranslatedClass[] getClasses() {
		return classes;
	}
	public void setClasses(TranslatedClass[] value) {
		classes = value;
	}

	public Translator getTranslator() { 
		return translator;
	}
	public void setTranslator(Translator value) { 
		translator = value;
	}
	private Translator translator = null;
	public VMInteropApplicationInitializerBuilder (TranslatedClass[] classes, Translator translator){
		setClasses      (classes);
		setTranslator (translator);
	}

	/**
	 * Each name after the options is a class name. It is resolved through the translator's
	 * environment into an XrefBinaryClass and wrapped as a TranslatedClass, in argument order.
	 */
	public static void main(String[] args){
                TranslationConfiguration config =
                   new TranslationConfiguration( "build-init-tables", args );
		config.findEnvironment();
		Translator tran = new Translator( config );
		Vector names = config.getClasses();
		TranslatedClass[] trans = 
			new TranslatedClass[names.size()];
                
		BatchEnvironment   env = new BatchEnvironment();
		if (args != null){
                	for (int i= 0; i< trans.length; i++){
				trans[i] = new TranslatedClass(XrefBinaryClass.lookup((String)names.elementAt(i), tran.getEnv()));
			}
		}
		
		tran.emit(
      			new VMInteropApplicationInitializerBuilder(trans, tran).make()
		);
	}
}
