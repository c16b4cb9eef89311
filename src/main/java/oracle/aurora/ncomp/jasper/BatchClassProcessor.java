/*
 * Runs a batch pass over classes: parses class and package files, collects definitions, applies
 * the configured transformers, and then generates documentation only if the configuration asks for
 * it. Transformers are listed by class name in two stacks, one for classes and one for fields. For
 * every application a new instance is created through the environment, given the environment
 * through init, and run on one source class or field. All class transformers finish on all classes
 * before any field transformer starts.
 */
package oracle.aurora.ncomp.jasper;

import java.util.Enumeration;
import java.util.Stack;

import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javadoc.Configuration;
import oracle.aurora.ncomp.javadoc.Driver;

public
class BatchClassProcessor extends Driver
{
	public
	BatchClassProcessor(String[] args)
	{
		// The configuration is named "BatchClassProcessor" and built from the command-line
		// arguments.
		this(new JasperConfiguration("BatchClassProcessor", args));
	}

	public
	BatchClassProcessor(Configuration config)
	{
		super(config);
	}

	protected
	JasperConfiguration getJasperConfiguration()
	{
		// A configuration passed to the other constructor must be a JasperConfiguration, or this
		// cast throws ClassCastException.
		return (JasperConfiguration) getConfiguration();
	}

	protected void
	processTasks()
		throws Error, Exception
	{
		parseClassFiles();
		parsePackageFiles();
		collectDefinitions();
		// Transformers run after definitions are collected and before documentation, so the
		// documentation shows the transformed classes.
		applyTransformers();
		generateDocumentationForPackages();
		generateDocumentationForSourceClasses();
	}

	protected void
	generateDocumentationForPackages()
	{
		if (!getJasperConfiguration().genDocumentation()) {
			return;
		}
		super.generateDocumentationForPackages();
	}

	protected void
	generateDocumentationForSourceClasses()
	{
		if (!getJasperConfiguration().genDocumentation()) {
			return;
		}
		super.generateDocumentationForSourceClasses();
	}

	protected void
	applyTransformers()
	{
		JasperConfiguration config = getJasperConfiguration();
		applyClassTransformers(config);
		// Field transformers run second, so they walk the field lists as the class transformers
		// left them.
		applyFieldTransformers(config);
	}

	protected void
	applyClassTransformers(JasperConfiguration config)
	{
		Stack xforms = config.getClassTransformers();
		// A null or empty stack skips the whole pass.
		if ((xforms != null) && (xforms.size() > 0)) {
			forEachClassApply(xforms);
		}
	}

	protected void
	applyFieldTransformers(JasperConfiguration config)
	{
		Stack xforms = config.getFieldTransformers();
		if ((xforms != null) && (xforms.size() > 0)) {
			forEachFieldApply(xforms);
		}
	}

	protected Enumeration
	getProcessedClasses()
	{
		return getSourceClasses().elements();
	}

	protected void
	applyClassTransformer(String xformName, ClassDefinition c)
	{
		Environment env = getEnv();
		// A fresh instance for every class keeps state from carrying between classes; a named
		// class that is not a ClassTransformer makes this cast throw.
		ClassInspector xform =
			(ClassTransformer) env.newClosureInstance(xformName);
		if (getEnv().verbose()) {
			getEnv().output("call transform: " + xform);
		}
		// init returns the inspector that is then run; the definition must really be a SourceClass
		// for this cast to succeed.
		xform.init(env).run((SourceClass) c);
	}

	protected void
	applyFieldTransformer(String xformName, FieldDefinition f)
	{
		Environment env = getEnv();
		FieldInspector xform =
			(FieldTransformer) env.newClosureInstance(xformName);
		xform.init(env).run((SourceField) f);
	}

	protected void
	forEachClassApply(Stack xforms)
	{
		Enumeration subjects = getProcessedClasses();
		while (subjects.hasMoreElements()) {
			ClassDefinition c = (ClassDefinition) subjects.nextElement();
			if (getEnv().verbose()) {
				getEnv().output("call transforms for : " + c.getName());
			}
			// Every transformer is applied to each class, in the stack's element order, which
			// starts at the bottom.
			Enumeration xformEnum = xforms.elements();
			while (xformEnum.hasMoreElements()) {
				String xformName = (String) xformEnum.nextElement();
				applyClassTransformer(xformName, c);
			}
		}
	}

	protected void
	forEachFieldApply(Stack xforms)
	{
		Enumeration subjects = getProcessedClasses();
		while (subjects.hasMoreElements()) {
			ClassDefinition c = (ClassDefinition) subjects.nextElement();
			// The walk covers every entry in the field list, methods as well as variables.
			for (
				FieldDefinition f = c.getFirstField(); f != null;
				f = f.getNextField()
			) {
				Enumeration xformEnum = xforms.elements();
				while (xformEnum.hasMoreElements()) {
					String xformName = (String) xformEnum.nextElement();
					applyFieldTransformer(xformName, f);
				}
			}
		}
	}
}
