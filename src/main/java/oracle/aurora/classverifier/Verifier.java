package oracle.aurora.classverifier;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import oracle.aurora.compiler.ClassFinder;
import oracle.aurora.compiler.CompilerInterface;
import oracle.aurora.compiler.ExternalEntity;
import oracle.aurora.compiler.FinderFactory;
import oracle.aurora.compiler.QName;
import oracle.aurora.util.classfile.Dig;
import oracle.aurora.util.classfile.Lnkd;
import oracle.aurora.util.classfile.Raw;
import oracle.aurora.util.tools.ToolException;

/**
 * Verifies class files of a compiler interface's environment: each class
 * read from its entity becomes a VerifierClass, and the classes it refers
 * to are found through the interface's finders, as linked classes (Lnkd).
 */

public class Verifier {

    /**
     * verify flag: the problems found are warnings, and the class passes.
     */
    public static final int WARN_ONLY = 0x200;

    CompilerInterface face;
    int categories;		// the checks asked for
    FinderFactory finderFactory;
    Hashtable linked = new Hashtable();	// ExternalEntity -> Lnkd

    public Verifier(CompilerInterface face, int categories) {
	this.face = face;
	this.categories = categories;
    }

    public FinderFactory getCompilerFinderFactory() {
	if (finderFactory == null)
	    finderFactory = face.getFinderFactory();
	return finderFactory;
    }

    public VerifierClass verifierClass(ExternalEntity source)
	throws VerifierException, IOException {
	Raw.Class raw = read(source);
	try {
	    return new VerifierClass(this, source, new Mutable(raw));
	} catch (ToolException ex) {
	    throw new VerifierException(source.getPath() + ": " + ex.getMessage());
	}
    }

    static Raw.Class read(ExternalEntity source)
	throws VerifierException, IOException {
	InputStream in = source.getStream();
	if (in == null)
	    throw new VerifierException(source.getPath() + " has no class file");
	try {
	    return new Raw.Class(in);
	} catch (ToolException ex) {
	    throw new VerifierException(source.getPath() + ": " + ex.getMessage());
	} finally {
	    in.close();
	}
    }

    /**
     * The class of that slash name that the entity's finder finds, or
     * null; each entity is read once.
     */
    Lnkd find(ExternalEntity from, String slashName) {
	ClassFinder finder = getCompilerFinderFactory().finder(from);
	ExternalEntity e = finder == null ? null :
	    finder.find(new QName(slashName.replace('/', '.')), 1);
	if (e == null)
	    return null;
	Lnkd lnkd = (Lnkd) linked.get(e);
	if (lnkd == null) {
	    try {
		lnkd = link(new Dig(read(e)).getClazz(), e);
	    } catch (Exception ex) {
		return null;
	    }
	    linked.put(e, lnkd);
	}
	return lnkd;
    }

    /**
     * The class read from the entity, its references found through the
     * entity's finder.
     */
    Lnkd link(Dig.Class clazz, final ExternalEntity source) {
	Lnkd.Finder finder = new Lnkd.Finder() {
	    public Lnkd find(String path) {
		return Verifier.this.find(source, path);
	    }
	};
	return new Lnkd(clazz, finder, source, source.getPackageDomain());
    }
}
