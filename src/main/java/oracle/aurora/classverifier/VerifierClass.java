package oracle.aurora.classverifier;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.analysis.Analyzer;
import org.objectweb.asm.tree.analysis.AnalyzerException;
import org.objectweb.asm.tree.analysis.SimpleVerifier;

import oracle.aurora.compiler.ExternalEntity;
import oracle.aurora.util.classfile.Dig;
import oracle.aurora.util.classfile.Lnkd;
import oracle.aurora.util.tools.ToolError;
import oracle.aurora.util.tools.ToolException;

/**
 * One class file under verification: verify checks the type flow of each
 * method (asm's analyzer, the class hierarchy taken from the classes the
 * verifier finds); getCodes gives the methods' code, which may be rewritten
 * in place, and write writes the class as it is then.
 */

public class VerifierClass {
    Verifier verifier;
    ExternalEntity source;
    Mutable mutable;
    Lnkd lnkd;
    VerifierCode[] codes;
    Vector errors;
    Vector warnings;
    boolean modified;

    VerifierClass(Verifier verifier, ExternalEntity source, Mutable mutable) {
	this.verifier = verifier;
	this.source = source;
	this.mutable = mutable;
	lnkd = verifier.link(mutable.getClazz(), source);
    }

    /**
     * Each problem is a VerifierException naming the class by the given
     * name and the method; with the flag Verifier.WARN_ONLY they are
     * warnings.
     * @return false when an error was found
     */
    public boolean verify(String name, int flags) {
	errors = null;
	warnings = null;
	ClassNode node = new ClassNode();
	new ClassReader(mutable.getRaw().classfile())
	    .accept(node, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
	Vector problems = new Vector();
	for (int x = 0; x < node.methods.size(); x++) {
	    MethodNode method = node.methods.get(x);
	    if (method.instructions.size() == 0)
		continue;
	    try {
		new Analyzer(new FlowVerifier(node)).analyze(node.name, method);
	    } catch (AnalyzerException ex) {
		problems.addElement(new VerifierException(name + "." + method.name +
							   method.desc + ": " + ex.getMessage()));
	    }
	}
	if (problems.isEmpty())
	    return true;
	if ((flags & Verifier.WARN_ONLY) != 0) {
	    warnings = problems;
	    return true;
	}
	errors = problems;
	return false;
    }

    /**
     * @return the errors of the last verify, or null when there were none
     */
    public Vector getErrors() {
	return errors;
    }

    public Vector getWarnings() {
	return warnings;
    }

    /**
     * The code of each method that has some.
     */
    public VerifierCode[] getCodes() {
	if (codes == null) {
	    Lnkd.Methods methods = getLnkdClass().getMethods();
	    Vector v = new Vector();
	    for (int x = 0; x < methods.count(); x++) {
		Lnkd.Member method = methods.get(x);
		Dig.Attribute code = method.getAttributes().get("Code");
		if (code != null)
		    v.addElement(new VerifierCode(method, this, code, source));
	    }
	    codes = new VerifierCode[v.size()];
	    v.copyInto(codes);
	}
	return codes;
    }

    public boolean isModified() {
	return modified;
    }

    public void write(OutputStream out) throws IOException {
	out.write(mutable.getRaw().classfile());
    }

    public Dig.Class getDigClass() {
	return mutable.getClazz();
    }

    public Lnkd.Class getLnkdClass() {
	try {
	    return lnkd.getClazz();
	} catch (ToolException ex) {
	    throw new ToolError(ex);
	}
    }

    public ExternalEntity getSource() {
	return source;
    }

    /**
     * asm's verifier over the hierarchy of the classes found: a class
     * missing there stops the analysis of the method.
     */
    class FlowVerifier extends SimpleVerifier {
	Type current;

	FlowVerifier(ClassNode node) {
	    super(Opcodes.ASM9, Type.getObjectType(node.name),
		  node.superName == null ? null : Type.getObjectType(node.superName),
		  interfaces(node), (node.access & Opcodes.ACC_INTERFACE) != 0);
	    current = Type.getObjectType(node.name);
	}

	protected boolean isInterface(Type type) {
	    if (type.equals(current))
		return super.isInterface(type);
	    return clazz(type).isInterface();
	}

	protected Type getSuperClass(Type type) {
	    if (type.equals(current))
		return super.getSuperClass(type);
	    String name = clazz(type).getDig().getSuperClass();
	    return name == null ? null : Type.getObjectType(name);
	}

	/**
	 * Interfaces are taken as Object, as the type checker of the class
	 * file format does.
	 */
	protected boolean isAssignableFrom(Type type, Type from) {
	    if (type.equals(from))
		return true;
	    if (type.equals(current) || from.equals(current))
		return super.isAssignableFrom(type, from);
	    if (type.getSort() == Type.ARRAY) {
		if (from.getSort() != Type.ARRAY)
		    return false;
		Type elem = Type.getType(type.getDescriptor().substring(1));
		Type fromElem = Type.getType(from.getDescriptor().substring(1));
		return elem.getSort() >= Type.ARRAY && fromElem.getSort() >= Type.ARRAY
		    && isAssignableFrom(elem, fromElem);
	    }
	    String name = type.getInternalName();
	    if (name.equals("java/lang/Object"))
		return true;
	    if (from.getSort() == Type.ARRAY)
		return name.equals("java/lang/Cloneable") || name.equals("java/io/Serializable");
	    Lnkd.Class c = clazz(type);
	    return c.isInterface() || clazz(from).extend(c);
	}

	Lnkd.Class clazz(Type type) {
	    Lnkd found = verifier.find(source, type.getInternalName());
	    try {
		if (found != null)
		    return found.getClazz();
	    } catch (ToolException ex) {
	    }
	    throw new TypeNotPresentException(type.getClassName(), null);
	}
    }

    static Vector interfaces(ClassNode node) {
	Vector v = new Vector();
	for (int x = 0; x < node.interfaces.size(); x++)
	    v.addElement(Type.getObjectType(node.interfaces.get(x)));
	return v;
    }

    void setModified() {
	modified = true;
    }
}
