package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.BinaryClass;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.DigestComputingBinaryClassLoader;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.ArrayExpression;
import oracle.aurora.ncomp.tree.CastExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;
import oracle.aurora.ncomp.tree.Splicer;
import oracle.aurora.ncomp.tree.Syntax;

/**
 * Incrementally builds a class digest.
 *
 */
public class ClassDigestBuilder {
    private TranslatedClass tClass;
    private Translator translator;
    
    /**
     * Null until first requested; then holds either the stored attribute or defaultDigest.
     */
    private byte[] digest = null;
    
    /**
     * Returns the value of the class digest for this class.  If the
     * digest is unset, computes it.
     */
    public byte[] getDigest() {
	if (digest == null) {
	    digest = computeDigest();
	}
	return digest;
    }

    /**
     * Extract the digest attribute stored in the binary class.
     * 
     * If the class is not a binary class, assume a default digest of
     * length 1 containing 0.
     */
    protected byte[] computeDigest() {
	// Falls back to the shared one-byte default when the class has no binary definition.
	byte[] result = defaultDigest;
	ClassDefinition def = tClass.getClassDefinition();
	if (def != null && def instanceof BinaryClass) {	    
		// The attribute lookup may itself yield null, and then getDigest recomputes it on each
		// call.
		result = 
		    ((BinaryClass)def).
		    getAttribute(DigestComputingBinaryClassLoader.attribute);
	}
	return result;
    }	
    
    /**
     * Convenience functions to and caching for faster access.
     */    
    private Environment env = null;
    public Environment getEnv() {
	if (env == null) {
	    env = computeEnv();
	}
	return env;
    }
    protected Environment computeEnv() {
	return translator.getEnv();
    }    

    private NameMapper nameMapper = null;
    public NameMapper getNameMapper() {
	if (nameMapper == null) {
	    nameMapper = computeNameMapper();
	}
	return nameMapper;
    }
    protected NameMapper computeNameMapper() {
	return translator.getNameMapper();
    }    
    
    /**
     * Computes (and caches) the unique name of the declaration of the
     * class digest if we need it.  This can be requested later from
     * the Name Mapper as well.
     */
    private Identifier digestName = null;
    public Identifier getDigestName() {
	if (digestName == null) {
	    digestName = computeDigestName(); 
	}
	return digestName;
    }
    protected Identifier computeDigestName() {
	Identifier tmp = getNameMapper().classDigest(tClass.getClassDefinition());
	return tmp;
    }
    private final static int MD5_DIGEST_LENGTH = 16;
    
    /**
     * Constructor for ClassDigestBuilder.
     */
    public ClassDigestBuilder(TranslatedClass tClass, Translator translator) { 
	this.tClass = tClass;
	this.translator = translator;	
    }

    /**
     * Stamp the digest into the class.
     */
    public Syntax make() {
	String comment = "" +
			    " \nClass Digest.  We use MD5 16-byte value that is\n" + 
			    "computed by java.security.MessageDigest.getInstance(\"MD5\").\n"; 
	Splicer s = new Splicer();
	// numberOfMethods is unused in this method.
	int numberOfMethods = tClass.getAllMethods().length;
	ClassDefinition def = tClass.getClassDefinition();
	Identifier digestFuncDecl = getNameMapper().classCookieFunc(def);	    
	Expression body = null;
	Expression value = null;	    
	// Identity comparison with defaultDigest, plus the 16-byte length check, decides whether a
	// real MD5 array is emitted; any other length makes the function return 0 instead.
	if (getDigest() != null && getDigest() != defaultDigest && getDigest().length == MD5_DIGEST_LENGTH) {
	    s.add(makeDigestValue());
	    value = new IdentifierExpression(0, getDigestName());
	}
	else {
	    // Without a valid digest the generated function returns a null pointer cast to
	    // jtc_ub1_ptr.
	    value = Syntax.make(0);
	}
	// The env field is passed directly, so it is null unless getEnv was called earlier.
	s.add
	    (new SourceField
	     (env,
	      null,
	      comment,
	      8,
	      Type.tMethod(Type.tType("Loracle/aurora/ncomp/jvmc/jtc_ub1_ptr;"), 
			   new TypeStack(0).toArray()),
	      digestFuncDecl,
	      new IdentifierStack(0).toArray(),
	      new IdentifierStack(0).toArray(),
	      new CompoundStatement
	      (0,
	       new StatementStack(1).push(new ReturnStatement
		(0,
		 new CastExpression
		 (0,
		  new IdentifierExpression(0, _genId_jtc_ub1_ptr),
		  value
		  ))).toArray())));	
	return s;
    }
    
    
    /**
     * Default digest to fill the array when real digest is not provided.
     */
    private static byte[] defaultDigest = { 0 };
    
    private Syntax makeDigestValue() {
	// Reads the field directly, so it relies on getDigest having run first, as make does.
	Expression[] digestArray = new Expression[digest.length];
	for (int i = 0; i < digest.length; i++) {
	    // Masking with 0xff turns signed bytes into 0..255, so the byte -1 is emitted as (ub1)255.
	    digestArray[i] = new CastExpression
		(0,
		 new IdentifierExpression(0, _genId_ub1),
		 Syntax.make(digest[i] & 0xff));
	}
	return 
	    new SourceField
	    (0,
	     null,
	     null,
	     8,
	     Type.tType("Loracle/aurora/ncomp/jvmc/jtc_ub1_array;"),
	     getDigestName(),
	     null,
	     null,
	     new ArrayExpression
	     (0, new ExpressionStack(1).push(digestArray).toArray()));
    }
    
    private static final Identifier _genId_ub1 = Identifier.lookup("ub1");
    private static final Identifier _genId_jtc_ub1_ptr = Identifier.lookup("jtc_ub1_ptr");	

}
