/*
 * Models a Java class file at link time and resolves its references to other classes through a
 * Finder that maps names to Lnkd objects. A Lnkd starts from either an InputStream, parsed on
 * demand into a Dig.Class via Raw.Class, or a Dig.Class that is already parsed. getClazz builds
 * the inner Class view, which answers hierarchy and access questions. Its ConstantPool turns
 * class, field and method entries into Constant objects, each holding either the result or a
 * LinkageError. Methods, Fields and Member wrap Dig members so that each one reports this Lnkd as
 * its declaring class.
 */
package oracle.aurora.util.classfile;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;

import oracle.aurora.notinserver.FileLnkdFinder;
import oracle.aurora.util.tools.ToolError;
import oracle.aurora.util.tools.ToolException;

/** Representation of Java class in linking state.
 */
public class
 Lnkd
	implements Raw.JavaConstants, Raw.Fmt {
/**
 * Shared default domain; both constructors put it in place of a null domain, so samePackage can
 * call equals on packageDomain without a null check.
 */
public static Object noPackageDomain = new Object();
/**
 * Decides equality and hashCode; the three-argument constructor uses the stream itself and the
 * two-argument one uses the Dig.Class.
 */
Object identification;
Object packageDomain;
InputStream in;
Finder finder;
TypeFactory factory;
/**
 * Stays null for stream-built instances until getDigClass parses the stream.
 */
Dig.Class digClass;
/**
 * Filled by Class.getConstants before it builds a ConstantPool, because the ConstantPool
 * constructor refuses to run without it.
 */
Dig.ConstantPool digConstants;
/**
 * Built once by getClazz; Member.getDeclaring and the access checks inside Constant read this
 * field directly.
 */
Class clazz;
/**
 * Given directly by the stream constructors; getName fills it from the parsed class if it is still
 * null.
 */
String name;

public Lnkd(String n, InputStream i, Finder f, Object id, Object domain) {
	if (domain == null)
		domain = noPackageDomain;
	this.finder = f;
	this.factory = new TypeFactory(finder);
	this.identification = id;
	this.packageDomain = domain;
	this.in = i;
	this.name = n;
	}
public Lnkd(Dig.Class dc, Finder f, Object id, Object domain) {
	if (domain == null)
		domain = noPackageDomain;
	this.finder = f;
	this.factory = new TypeFactory(finder);
	this.identification = id;
	this.packageDomain = domain;
	this.digClass = dc;
	this.name = dc.getName();
	}
public Lnkd (String n, InputStream i, Finder f) {
	this(n,i,f,i,noPackageDomain);
	}
public Lnkd (Dig.Class dc, Finder f) {
	this(dc,f,dc,noPackageDomain);
	}
public Finder
getFinder() {
	return finder;
	}
public TypeFactory
getTypeFactory() {
	return factory;
	}
public String
getPath() {
	return identification.toString();
	}
public String
getName() {
	// If parsing fails, the name is set to a fixed marker and kept, so later calls don't try to
	// parse again.
	if (name == null) {
		try {
			name = getClazz().getName();
			}
		catch (ToolException ex) {
			name = "***BadClass***";
			}
		}
	return name;
	}
public Dig.Class
getDigClass()
	throws ToolException {
	// Parses at most once; once the stream has produced digClass, the stream is not read again.
	if (digClass == null && in != null) {
		try {
			Raw.Class rc = new Raw.Class(in);
			Dig d = new Dig(rc);
			digClass = d.getClazz();
			}
		catch (IOException ex) {
			throw new ToolException(
					"reading " +in,
					ex
					);
			}
		}
	return digClass;
	}
public Class
getClazz()
	throws ToolException {
	// getDigClass must run first, because the Class constructor throws a ToolError when digClass
	// is still null, for example when there is neither a stream nor a Dig.Class.
	if (clazz == null) {
		getDigClass();
		clazz = new Class();
		}
	return clazz;
	}
public Lnkd
find(String path) {
	// A null name, such as a missing superclass name, yields null without asking the Finder.
	if (path == null)
		return null;
	return finder.find(path);
	}
public String
toString() {
	return "Lnkd "+getPath();
	}
public static Finder
nullFinder() {
	// Resolves no names, so every superclass and interface lookup through it gives null.
	return new Finder() {
		public Lnkd
		find(String path) {
			return null;
			}
		};
	}
public interface Finder {
	/** @return the class with the given name, or null if not found
	 */
	Lnkd	find(String path);
	}

public void
output(String label, Raw.FmtOutput fout) {
	fout.out(label, toString());
	}
//; ==================== hashCode and equals ====================

public int
hashCode() {
	int h;
	// Falls back to identity hashing when there is no identification, which matches equals using
	// Object identity in that case.
	if (identification == null) {
		h = System.identityHashCode(this);
		}
	else
		h = identification.hashCode();
	return h;
	}
 /* Assumes that all Lnkd instances have an identification which
  * defines them as 'the same'.
  * If one has no identification, it cannot equal anything but itself
  */
public boolean
equals(Object rhs) {
	// A Lnkd.Class argument is compared by its owning Lnkd; Class.equals calls back into this
	// method, so a Lnkd and its Class view compare equal in both directions.
	boolean ok = false;
	if (identification == null)
		ok = super.equals(rhs);
	else
	if (rhs instanceof Lnkd)
		ok = identification.equals(((Lnkd)rhs).identification);
	else
	if (rhs instanceof Lnkd.Class)
		ok = identification.equals(((Lnkd.Class)rhs).getLnkd().identification);
	return ok;
	}

/** Linked view of the class, resolving references to other classes
 *	through the Finder.
 */
public class Class {
	/**
	 * Cached by getType, so one Type.User instance stands for this class.
	 */
	Type self;
	Lnkd superClass;
	/**
	 * Set once the Finder has been asked, so a null superclass (root class or class not found) is
	 * cached and the Finder is not asked again.
	 */
	boolean superClassKnown;
	/**
	 * Filled on first call; an entry is null when the Finder could not resolve that interface
	 * name.
	 */
	Lnkd[] interfaces;
	ConstantPool constants;
	
	Class() {
		if (digClass == null)
			throw new ToolError("digClass should have been initialized");
		}
	public Lnkd 
	getLnkd() {
		return Lnkd.this;
		}
	public String
	getName() {
		return digClass.getName();
		}
	public Type
	getType() {
		if (self == null)
			self = new Type.User(getLnkd());
		return self;
		}
	public int
	getModifiers() {
		return digClass.getModifiers();
		}
	public Lnkd
	getSuperClass() {
		if (superClass == null && !superClassKnown) {
			superClass =
				find(digClass.getSuperClass());
			superClassKnown = true;
			}
		return superClass;
		}
	public boolean
	isInterface() {
		return digClass.is(Modifier.INTERFACE);
		}
	public boolean
	isFinal() {
		return digClass.is(Modifier.FINAL);
		}
	public boolean
	isAbstract() {
		return digClass.is(Modifier.ABSTRACT);
		}
	public boolean
	isProtected() {
		return digClass.is(Modifier.PROTECTED);
		}
	public ConstantPool
	getConstants() {
		if (constants == null) {
			 // The enclosing Lnkd's digConstants must be set before the pool is built, because the
			 // ConstantPool constructor sizes its cache from it.
			 if (digConstants == null)
				digConstants = digClass.getConstants();
			 constants = new ConstantPool();
			}
		return constants;
		}
	public Methods
	getMethods() {
		// Each call returns a new wrapper; callers that want one shared instance must hold on to
		// it.
		return new Methods(getDig().getMethods());
		}
	public Fields
	getFields() {
		return new Fields(getDig().getFields());
		}
	public Lnkd[]
	getInterfaces() {
		if (interfaces == null) {
			int ior = digClass.getInterfaceCount();
			interfaces = new Lnkd[ior];
			for (int x = 0; x < ior; x++)
				interfaces[x] =
					find(digClass.getInterface(x));
			}
		return interfaces;
		}
	public Dig.Attributes
	getAttributes() {
		return digClass.getAttributes();
		}
	public Raw.Class
	getRaw() {
		return digClass.getRaw();
		}
	public Dig.Class
	getDig() {
		return digClass;
		}
	public String
	toString() {
		return this.getName()+"["+getPath()+"]";
		}
	public int
	hashCode() {
		return getLnkd().hashCode();
		}
	public boolean
	equals(Object rhs) {
		return getLnkd().equals(rhs);
		}

	private String
	packagePart(String name) {
		String pkg;
		// Takes the text before the last dot: "a.b.C" gives "a.b", while "C" or ".C" gives the
		// empty package.
		if (name.lastIndexOf('.') > 0) {
			pkg = name.substring(0, name.lastIndexOf('.'));
			}
		else {
			pkg = "";
			}
		return pkg;
		}

	// returns true if this and classRef are in the same package.
	public boolean
	samePackage(Lnkd classRef) {
		String myPkg = packagePart(this.getName());
		String refPkg = packagePart(classRef.getName());
		Object myDomain = getLnkd().packageDomain;
		Object refDomain = classRef.packageDomain;
		// Classes with the same package name but different package domains count as being in
		// different packages.
		return myPkg.equals(refPkg) && myDomain.equals(refDomain);
		}

	// returns whether this Class can access a field or method
	// declared in <classRef>'s scope, modified by<modifiers>.
	public boolean
	canAccess(Class classRef, int modifiers, Class actual /*may be null*/) {
		boolean ok;
		// Checks run in order: public, private, then protected, and anything else counts as
		// package access.
		if (Modifier.isPublic(modifiers))
			ok = true;
		else
		if (Modifier.isPrivate(modifiers))
			ok = this.equals(classRef);
		else
		if (Modifier.isProtected(modifiers)){
			// Protected access passes for a class in the same package or a subclass of the
			// declaring class. When the subclass is in another package and a target class is
			// given, that target must also extend this class: with B extends A in another package,
			// B reaching a protected member of A through an object of type C passes only if C
			// extends B.
			boolean same = samePackage(classRef.getLnkd());
			ok = same || this.extend(classRef);
			if (ok && !same && actual != null)
				ok = actual.extend(this);
			}
		else //package
			ok = samePackage(classRef.getLnkd());
		return ok;
		}

	public boolean
	canAccess(Class clazz) {
		int xAccess = clazz.getDig().getModifiers();
		// Uses the class's own access flags; a null target means no extra protected-target check.
		return canAccess(clazz, xAccess, /*actual*/ null);
		}

	/** Handles the special cases of arrays and uninterpreted types.
	 */
	public boolean
	canAccess(Type type) {
		boolean ok;
		if (type.isClass()) {
			try {
				// A class that cannot be read counts as not accessible instead of letting the
				// ToolException escape.
				ok = canAccess(type.lnkd().getClazz());
				}
			catch (ToolException ex) {
				ok = false;
				}
			}
		else
		if (type.isArray())
			ok = canAccess(type.elem());
		else
			// other types are always accessible
			ok = true;
		return ok;
		}

	public boolean
	canAccess(Member m) {
		int mods = m.getDig().getModifiers();
		Class lc = m.getDeclaring();
		// The declaring class is the Lnkd that produced the Member, not necessarily the class
		// named in the reference.
		return canAccess(lc, mods, /*actual*/ null);
		}

	public boolean
	extend(Lnkd base) {
		try {
			boolean found = false;
			Lnkd app;
			// Walks the superclass chain from this class itself, so a class extends itself; the
			// chain ends when getSuperClass returns null.
			for (app = getLnkd();
				app != null && !app.equals(base);
				app = app.getClazz().getSuperClass())
				{/*await base*/}
			// A non-null app means the loop stopped on base and not at the top of the chain.
			return app != null;
			}
		catch (ToolException ex) {
			return false;
			}
		}

	/** @return true if subClass extends this class
	 */
	public boolean
	isBaseOf(Lnkd subClass) {
		try {
			// Any read failure along the chain counts as not a subclass.
			return subClass.getClazz().extend(this);
			}
		catch (ToolException ex) {
			return false;
			}
		}

	public boolean
	extend(Class base) {
		return extend(base.getLnkd());
		}

	/** @return true if subClass extends this class
	 */
	public boolean
	isBaseOf(Class subClass) {
		return subClass.extend(this);
		}

	/** Test whether <i>this</i> class implements the given interface.
	 *
	 * @return true if the interface is found by looking upwards
	 *	through the inheritance hierarchy, including interface
	 *	inheritance
	 */
	public boolean
	implement(Lnkd iface) {
		try {
			Lnkd[] ifaces = getInterfaces();
			boolean found = false;
			// Direct interfaces are checked first, each by equality and then through its own
			// superinterfaces; unresolved (null) entries are skipped.
			for (int x = 0; x < ifaces.length && !found; x++) {
				if (ifaces[x] != null)
					found = ifaces[x].equals(iface)
						|| ifaces[x].getClazz().implement(iface);
				}
			// Only if no interface matches is the superclass tried, which repeats the same search
			// up the whole class chain.
			if (!found && getSuperClass() != null) {
				Lnkd.Class sClass= getSuperClass().getClazz();
				found = sClass.implement(iface);
				}
			return found;
			}
		catch (ToolException ex) {
			return false;
			}
		}
	
	public boolean
	implement(Lnkd.Class iface) {
		return implement(iface.getLnkd());
		}

	public void
	output(String label, Raw.FmtOutput fout) {
		fout.out("class "+this.getName());
		fout.out("path "+getPath());
		// Printing the constant pool calls get on every reference entry, so it also resolves and
		// caches them.
		fout.out("constants", getConstants());
		fout.out("accessFlags", Modifier.toString(this.getModifiers()));
		Lnkd pc = getSuperClass();
		// An unresolved superclass is printed by its raw name from the class file.
		if (pc == null)
			fout.out("super class", digClass.getSuperClass());
		else
			fout.out("super class", pc);
		fout.out("Interfaces");
		fout.push();
		Lnkd[] ifaces = getInterfaces();
		for (int x = 0; x < ifaces.length; x++) {
			fout.out("interface "+x, ifaces[x]);
			}
		fout.pop();
		fout.out("Fields", getFields());
		fout.out("Methods", getMethods());
		fout.out("Attributes", getDig().getAttributes());
		}
	}
/** Constant pool whose class, field and method references are
 *	resolved lazily on first access.
 */
public class ConstantPool
	implements Raw.Fmt {
	/**
	 * Cache indexed like the Dig pool; a slot stays null until get resolves it, and errors are
	 * cached there as well.
	 */
	Constant[] resolved;

	ConstantPool() {
		if (digConstants == null)
			throw new ToolError("digConstants should have been initialized");
		resolved = new Constant[digConstants.size()];
		}

	public int
	size() {
		return resolved.length;
		}

	public Constant
	get(int x) {
		// An out-of-range index returns a new ClassFormatError constant of kind 0 each time and is
		// never cached.
		if (x < 0 || x >= resolved.length) {
			LinkageError err;
			err = new ClassFormatError(
						"index into constant pool out of bounds: "+x
						);
			return new Constant(err, 0);
			}
		else
		  if (resolved[x] == null) {
		  switch (digConstants.getConstantType(x)) {
			case JVM_CONSTANT_Class: {
				String name = digConstants.getClass(x);
				resolved[x] = resolveClass(name);
				} break;
			case JVM_CONSTANT_Fieldref: {
				// The owning class entry is resolved through get first, so it is cached too, and
				// its failure becomes this ref's failure through classOrError.
				int xClass = digConstants.getFirst(x);
				resolved[x] =
					resolveField(
						this.get(xClass),
						digConstants.getNameOfRef(x),
						digConstants.getDescriptorOfRef(x)
						);
				} break;
			case JVM_CONSTANT_Methodref: {
				int xClass = digConstants.getFirst(x);
				resolved[x] =
					resolveMethod(
						this.get(xClass),
						digConstants.getNameOfRef(x),
						digConstants.getDescriptorOfRef(x)
						);
				} break;
			case JVM_CONSTANT_InterfaceMethodref: {
				int xClass = digConstants.getFirst(x);
				resolved[x] =
					resolveInterfaceMethod(
						this.get(xClass),
						digConstants.getNameOfRef(x),
						digConstants.getDescriptorOfRef(x)
						);
				} break;
			// Any other constant kind asked for through get is stored as a ClassFormatError.
			default:
				resolved[x] = new Constant(
					new ClassFormatError("constant of wrong kind"),
					digConstants.getConstantType(x)
					);
			}
		  }
		return resolved[x];
		}

	Constant
	resolveClass(String classDescriptor) {
		Constant c;
		if (classDescriptor == null || classDescriptor.length() == 0)
			c = new Constant(new ClassFormatError(),
							 JVM_CONSTANT_Class
							 );
		else {
			String typeDescriptor;
			// Array names are already type descriptors; a plain name "a/B" is wrapped as "La/B;"
			// before going to the TypeFactory.
			if (classDescriptor.charAt(0) == '[')
				typeDescriptor = classDescriptor;
			else
				typeDescriptor = "L" + classDescriptor + ";";
			Type t = factory.construct(typeDescriptor);
			c = new Constant(t);
			}
		return c;
		}

	/** @return an error constant of the given kind if c is not a valid
	 *		class reference, else c
	 */
	Constant
	classOrError(Constant c, int kind) {
		Constant result;
		// A failed class entry passes its error on but takes the kind of the referring entry, so
		// it prints as a field or method failure.
		if (!c.ok())
			result = new Constant(c.getError(), kind);
		else
		if (c.getResolvedClass() == null) {
			LinkageError e =
			 new ClassFormatError(c+" is not a class ");
			result = new Constant(e, kind);
			}
		else
			result = c;
		return result;
		}

	Constant
	resolveField(Constant cc, String name, String descriptor) {
		// The flag passed to the Constant is true when the field was found in a superclass: a
		// Fieldref on B for a field declared only in its superclass A has declaring class A, which
		// is not B.
		Constant clazz = classOrError(cc, JVM_CONSTANT_Fieldref);
		Constant result;

		if (!clazz.ok())
			result = clazz;
		else {
			Class container = clazz.getResolvedClass();
			Member field = null;
			try {
				field = resolveField(container, name, descriptor);
				}
			catch (ToolException ex) {
				// field stays unresolved
				}
			if (field != null)
				result = new Constant(
						field,
						JVM_CONSTANT_Fieldref,
						container != field.getDeclaringClass()
						);
			else {
				LinkageError err;
				err = new NoSuchFieldError(
																clazz+"."+name+"/"+
																descriptor
															);
				result = new Constant(err, JVM_CONSTANT_Fieldref);
				}
			}
		return result;
		}

	Member
	resolveField(Class clazz, String name, String descriptor)
		throws ToolException {
		Member field = null;
		field = clazz.getFields().lookup(name, descriptor);
		if (field == null) {
			Lnkd sLnkd = clazz.getSuperClass();
			// A superclass that cannot be read ends the search with null, which the caller reports
			// as NoSuchFieldError.
			try {
			if (sLnkd != null)
				field = resolveField(sLnkd.getClazz(), name, descriptor);
				}
			catch (ToolException ex) {
				}
			}
		return field;
		}

	/** @param isInterface whether an interface method reference is expected;
	 *			a mismatch yields an {@code IncompatibleClassChangeError}
	 */
		Constant
		resolveMethod(boolean isInterface, Constant cc, String name, String descriptor) {
		int kind = isInterface ? JVM_CONSTANT_InterfaceMethodref : JVM_CONSTANT_Methodref;
		Constant clazz = classOrError(cc, kind);
		Constant result;

		if (!clazz.ok())
			result = clazz;
		else {
			Class lnkdClass = clazz.getResolvedClass();
			boolean refIsInterface = lnkdClass.isInterface();
			// A Methodref to an interface, or an InterfaceMethodref to a class, fails with
			// IncompatibleClassChangeError before any lookup.
			if (refIsInterface != isInterface) {
				LinkageError err;
				err = new IncompatibleClassChangeError(
															clazz+"."+name+":"+
															descriptor
														);
				result = new Constant(err, kind);
				}
			else {
				try {
					Member method = resolveMethod(lnkdClass, name, descriptor);
					if (method != null)
						result = new Constant(
														method,
														kind,
														method.getDeclaringClass() != lnkdClass
														);
					else {
						LinkageError err;
						err = new NoSuchMethodError(
																	clazz+"."+name+":"+
																	descriptor
																	);
						result = new Constant(err, kind);
						}
					}
				catch (ToolException ex) {
					LinkageError err;
					err = new NoSuchMethodError(
															ex.toString()
															);
					result = new Constant(err, kind);
					}
				}
			}
		return result;
		}

	Constant
	resolveMethod(Constant clazz, String name, String descriptor) {
		return resolveMethod(false, clazz, name, descriptor);
		}

	Constant
	resolveInterfaceMethod(Constant clazz, String name, String descriptor) {
		return resolveMethod(true, clazz, name, descriptor);
		}

	Member
	resolveMethod(Class clazz, String name, String descriptor)
		throws ToolException {
		// Search order is the class's own methods, then the whole superclass chain (each level
		// also searching its own interfaces), then this class's direct interfaces in declaration
		// order; the first match wins.
		Member method = clazz.getMethods().lookup(name, descriptor);
		if (method == null) {
			Lnkd sLnkd = clazz.getSuperClass();
			if (sLnkd != null)
				method = resolveMethod(sLnkd.getClazz(), name, descriptor);
			if (method == null) {
				Lnkd[] ifaces = clazz.getInterfaces();
				for (int x = 0; x < ifaces.length && method == null; x++) {
					Lnkd i = ifaces[x];
					if (i != null)
						method = resolveMethod(i, name, descriptor);
					}
				}
			}
		return method;
		}

	Member
	resolveMethod(Lnkd lnkd, String name, String descriptor)
		throws ToolException {
		return resolveMethod(lnkd.getClazz(), name, descriptor);
		}

	public void
	output(String label, Raw.FmtOutput fout) {
		fout.out(label);
		fout.push();
		for (int x = 0; x < resolved.length; x++) {
			String cname = "constant "+x;
			String d = digConstants.toString(x);
			switch(digConstants.getConstantType(x)) {
				case JVM_CONSTANT_Class:
				case JVM_CONSTANT_Fieldref:
				case JVM_CONSTANT_Methodref:
				case JVM_CONSTANT_InterfaceMethodref:
					// Resolving here fills the cache, so printing changes what later calls to get
					// find already resolved.
					Constant c = get(x);
					if (c.ok())
						fout.out(cname, c.toString());
					else {
						fout.out(cname, "unresolved "+d);
						fout.push();
						fout.out("error", get(x).getError().toString());
						fout.pop();
						}
					break;
				default:
					fout.out(cname, d);
				}
			}
		fout.pop();
		}
	}

public class Constant {
	int kind;
	LinkageError error;
	Class resolvedClass;
	Type resolvedType;
	/**
	 * Only member constants set this; class constants set resolvedType and resolvedClass.
	 */
	Member member;
	/**
	 * True when the field or method was found in a supertype and not in the class the reference
	 * names.
	 */
	boolean resolvedUsingJVMS;

	Constant(LinkageError error, int kind) {
		this.kind = kind;
		this.error = error;
		}

	Constant(Type type) {
		kind = JVM_CONSTANT_Class;
		resolvedType = type;
		// An error type records its error at once; later steps may replace it, and a non-null
		// error clears both results at the end.
		if (type.isError())
			error = type.error();
		if (type.isClass()) {
			try {
				resolvedClass = type.lnkd().getClazz();
				}
			catch (ToolException ex) {
				error = new ClassFormatError("reading "+type.lnkd().getName()+" threw "+ex);
				}
			}
		Type t = type;
		// Array types are stripped down to their element type so that access is checked on the
		// element class.
		while (t.isArray())
			t = t.elem();
		if (t != null && t.isError())
			error = t.error();
		else
		if (t != null && t.isClass())
			try {
				Class elemClass = t.lnkd().getClazz();
				// Access is judged from the enclosing Lnkd's own class view, the class whose pool
				// holds this constant.
				if (clazz.canAccess(elemClass)) {
					resolvedType = type;
					if (type.isClass())
						resolvedClass = elemClass;
					}
				else
					error = new IllegalAccessError(
														clazz+
														" cannot Access "+
														elemClass
													);
				}
			catch (ToolException ex) {
				error = new ClassFormatError("reading "+t.lnkd().getName()+" threw "+ex);
				}
		if (error != null) {
			resolvedType = null;
			resolvedClass = null;
			}
		}

	Constant(Member member, int kind, boolean resolvedUsingJVMS) {
		this.kind = kind;
		this.resolvedUsingJVMS = resolvedUsingJVMS;
		if (member == null)
			throw new NullPointerException();
		else
		if (!clazz.canAccess(member)) {
			LinkageError err;
			err = new IllegalAccessError(
														this+" cannot Access "+
														member
													);
			error = err;
			}
		else
			this.member = member;
		}


	public boolean
	ok() {
		// True only when no error is recorded and either the enclosing Lnkd's clazz field is set
		// or a member was stored.
		return error == null && (clazz != null || member != null);
		}
	public LinkageError
	getError() {
		return error;
		}
	public Class getResolvedClass() {
		return resolvedClass;
		}
	public Member getMember() {
		return member;
		}
	public boolean getResolvedUsingJVMS() {
		return resolvedUsingJVMS;
		}
	public Type
	getResolvedType() {
		// Builds a Type.User on demand for constants that have only a class.
		if (resolvedType == null && resolvedClass != null)
			resolvedType = new Type.User(resolvedClass.getLnkd());
		return resolvedType;
		}
	public String
	toString() {
		String kindString;
		switch (kind) {
			case JVM_CONSTANT_Class:
				kindString = "CLASS";
				break;
			case JVM_CONSTANT_Fieldref:
				kindString = "FIELD";
				break;
			case JVM_CONSTANT_Methodref:
				kindString = "METHOD";
				break;
			case JVM_CONSTANT_InterfaceMethodref:
				kindString = "INTERFACEMETHOD";
				break;
			default:
				kindString = ""+kind;
			}
		Object value;
		// The first non-null of error, class, type and member is shown, so an error hides any
		// partial result.
		if (error != null)
			value = error;
		else
			if (resolvedClass != null)
				value = resolvedClass;
			else
				if (resolvedType != null)
					value = resolvedType;
				else
					if (member != null)
						value = member;
					else
						value = "null";
		return "resolved "+kindString+"<"+
			   value.toString()+">"+
			   ((resolvedUsingJVMS)
			   	? " (JVMS resolved)"
			   	: ""
			   );
		}
	}

public class Methods
	implements Raw.Fmt {
	Dig.Methods digMethods;

	Methods(Dig.Methods digMethods) {
		this.digMethods = digMethods;
		}

	public int
	count() {
		return digMethods.count();
		}

	public Member
	get(int x) {
		// Each call wraps the entry in a new Member, so its cached type is not shared between
		// calls.
		return new Member(digMethods.get(x));
		}

	public Member
	lookup(String name, String descriptor) {
		// Gives null when no method matches both name and descriptor; ConstantPool.resolveMethod
		// then goes on to supertypes.
		Dig.Member digMethod = digMethods.lookup(name, descriptor);
		Member method;
		if (digMethod != null)
			method = new Member(digMethod);
		else
			method = null;
		return method;
		}

	public void
	output(String label, Raw.FmtOutput fout) {
		fout.out(label);
		fout.push();
		for (int x = 0; x < count(); x++)
			fout.out("method "+x, get(x).toString());
		fout.pop();
		}
	}

public class Fields
	implements Raw.Fmt {
	Dig.Fields digFields;

	Fields(Dig.Fields digFields) {
		this.digFields = digFields;
		}

	public int
	count() {
		return digFields.count();
		}

	public Member
	get(int x) {
		return new Member(digFields.get(x));
		}

	public Member
	lookup(String name, String descriptor) {
		// Gives null when no field matches, letting ConstantPool.resolveField go on to the
		// superclass.
		Dig.Member digField = digFields.lookup(name, descriptor);
		Member field;
		if (digField != null)
			field = new Member(digField);
		else
			field = null;
		return field;
		}

	public void
	output(String label, Raw.FmtOutput fout) {
		fout.out(label);
		fout.push();
		for (int x = 0; x < count(); x++)
			fout.out("field "+x, get(x).toString());
		fout.pop();
		}
	}
public class Member {
	Dig.Member digMember;
	Type type;

	Member(Dig.Member digMember) {
		this.digMember = digMember;
		}

	public Class getDeclaring() {
		// The enclosing instance is the Lnkd whose Methods or Fields produced this Member, and it
		// stays null until that Lnkd's getClazz has run.
		return Lnkd.this.clazz;
		}

	public Class getDeclaringClass() {
		return getDeclaring();
		}

	public Class containingClass() {
		return getDeclaring();
		}

	public Type
	getType() {
		// Parsed from the descriptor once per Member instance and then reused.
		if (type == null) 
			type = factory.construct(digMember.getDescriptor());
		return type;
		}

	public Dig.Member getDig() {
		return digMember;
		}

	public String toString() {
		return clazz.getName()+"."+digMember.getName();
		}

	public Dig.Attributes
	getAttributes() {
		return digMember.getAttributes();
		}

	public int getModifiers() {
		return digMember.getModifiers();
		}

	public String getName() {
		return digMember.getName();
		}

	public boolean isAbstract() {
		return digMember.isAbstract();
		}

	public boolean
	isConstructor() {
		return digMember.isConstructor();
		}

	public boolean
	isMethod() {
		return digMember.isMethod();
		}

	public boolean isNative() {
		return digMember.isNative();
		}

	public boolean isProtected() {
		return digMember.isProtected();
		}

	public boolean isStatic() {
		return digMember.isStatic();
		}
	}

/** Debugging utility */
public static void
main(String[] argv) {
	try {
		// Reads the class path from the first argument and the class name from the second, then
		// prints the resolved view; ToolException is caught and printed.
		Finder f = new FileLnkdFinder(
						new ClassPath(argv[0])
						);
		Lnkd app = f.find(argv[1]);
		if (app == null)
			System.out.println("class "+argv[1]+" not found ");
		else
			app.getClazz().output("Class", new Raw.FmtOutput(System.out));
		}
	catch (ToolException ex) {
		ex.printStackTrace();
		}
	}
}
