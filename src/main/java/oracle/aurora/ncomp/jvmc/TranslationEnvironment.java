/*
 * Holds the state of one translation run: init binds it to a TranslationConfiguration, that
 * configuration's class path and its flags. Every class definition loaded through loadDefinition
 * is wrapped in a BinaryTranslatedClass and then checked against the module specification for the
 * definer's-rights attribute. When struct, vtbl or fragile modes are on, the names of binary
 * classes are also collected as significant. Class files are read with a digest-computing loader.
 */
package oracle.aurora.ncomp.jvmc;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.aurora.ncomp.jasper.binary.BinaryBatchClassEnvironment;
import oracle.aurora.ncomp.java.BinaryClass;
import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.ClassFile;
import oracle.aurora.ncomp.java.DigestComputingBinaryClassLoader;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.BatchEnvironment;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.tree.Syntax;

/*

  TranslationEnvironment is a container for all the translation state.

 */

public class TranslationEnvironment extends BinaryBatchClassEnvironment
{
    /////////////////////////////////////////////////////
    //
    // options
    //
    /////////////////////////////////////////////////////

    private TranslationConfiguration translationConfiguration;


    public TranslationEnvironment()
    {
	super();
    }

    
    /**
     * Returns this as a BatchEnvironment, so TranslationConfiguration.findEnvironment can pass the
     * result straight to setEnv.
     */
    public BatchEnvironment init(TranslationConfiguration translationConfiguration)
    {
	this.translationConfiguration = translationConfiguration;
	super.init(translationConfiguration.getClassPath());
	flags |= translationConfiguration.flags;
	return this;
    }


    /**
     * This value is passed unchanged to DigestComputingBinaryClassLoader.load for every class file
     * read here.
     */
    public int loadFileFlags()
    {
	return 1;
    }


    /**
     * Class files are read with their digest, which the class's private header carries (see
     * ClassDigestBuilder).
     */
    protected BinaryClass loadBinaryClass(Environment env, InputStream in) throws IOException
    {
	return DigestComputingBinaryClassLoader.load(env, in, loadFileFlags());
    }


    /**
     * Array class names begin with '[': "[I" gives index 0 and is true, while "java.lang.Object"
     * gives -1 and is false.
     */
    boolean loadDefinitionIsArray(ClassDeclaration declaration)
    {
	return declaration.getName().toString().indexOf("[") == 0;	
    }

    
    boolean loadDefinitionCanSkip(ClassDeclaration declaration)
    {
	return loadDefinitionIsArray(declaration);
    }

    
    /**
     * After the superclass loads the declaration, a definition that is present is translated; a
     * missing array definition is skipped silently, and any other missing definition is reported.
     */
    public void loadDefinition(ClassDeclaration declaration)
    {
	super.loadDefinition(declaration);
	
	ClassDefinition classDefinition = declaration.getClassDefinition();
	if (classDefinition != null)
	{
	    makeTranslatedClass(classDefinition);
	}
	
	// translation of some ClassDeclarations can be skipped
	else if (!loadDefinitionCanSkip(declaration))
	{
	    System.out.println("TranslationEnvironment: can not load " + declaration);
	}
    }


    /**
     * Used as a set: each name maps to itself, so the same class loaded twice adds just one entry,
     * and the enumeration returns the keys.
     */
    private Hashtable significantClassDefinitions = new Hashtable();

    public Enumeration getSignificantClassDefinitions()
    {
	return significantClassDefinitions.keys();
    }

    /**
     * Only a BinaryClass yields a result; null, a SourceClass or any other object returns null
     * after printing a message, except an unknown type, which prints nothing.
     */
    public TranslatedClass makeTranslatedClass(Object classObject)
    {
	BinaryTranslatedClass btc = null;
	if (classObject != null)
	{
	    if (classObject instanceof BinaryClass)
	    {
		BinaryClass bc = (BinaryClass)classObject;
		if (translationConfiguration.emitStructsAndAccessors()
		    || translationConfiguration.useVtbls()
		    || translationConfiguration.useFragileAssumptions())
                {
		    System.out.println("-- significantClassDefinition: "+bc);
		    Identifier name = bc.getName();
		    significantClassDefinitions.put(name, name);
                }
		btc = makeBinaryTranslatedClass(bc);
		checkDefiners(btc);
	    }
	    else if (classObject instanceof SourceClass)
	    {
		System.out.println("TranslationEnvironment: source class translation NYI");
	    }
	}
	else
	{
	    System.out.println("TranslationEnvironment: can not translate " + classObject);
	}
	return btc;
    }

    protected BinaryTranslatedClass makeBinaryTranslatedClass(BinaryClass bc)
    {
	return new BinaryTranslatedClass(bc, this);
    }


    // check if source file has more recent time-stamp
    protected boolean sourceInvalidatesBinary(ClassFile source, ClassFile binary)
    {
	// True only when -useSrcIfNewer is on and the source's modification time is strictly later
	// than the binary's; equal times keep the binary.
	return translationConfiguration.enforceBinaryToSourceDependencies()
	    && (source.lastModified() > binary.lastModified());
    }


    /**
     * The identifier is looked up once and shared by every checkDefiners call.
     */
    static Identifier isDefinersRights = Identifier.lookup("isDefinersRights");

    /**
     * Can only set the definer flag to true, never back to false; with no module specification,
     * every class is left as it is.
     */
    protected void checkDefiners(TranslatedClass translatedClass)
    {
	Identifier name = translatedClass.getClassDefinition().getName();
	ModuleSpecification moduleSpecification = translationConfiguration.getModuleSpecification();
	if (moduleSpecification != null)
        {
	    ModuleSpecificationEnvironment env = moduleSpecification.getEnv();
	    Syntax syntax = env.lookupAttribute(env.lookupClass(name), isDefinersRights);
	    if (syntax != null)
            {
		System.out.println("-- attribute: "+syntax);
		translatedClass.isDefiners(true);
            }
        }
    }

}
