package oracle.aurora.ncomp.java;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The class path of the compiler: the folders and archives of util.classfile's ClassPath, then
 * the running JDK's classes.  It finds the class or source file of a class name, and lists the
 * files of a package.
 */

public
class ClassPath extends oracle.aurora.util.classfile.ClassPath {

    public ClassPath(String pathString) {
	super(pathString);
    }

    /**
     * The file of a class with the suffix (".class", ".java") first along the path, or null.
     */
    public ClassFile getClassFile(Identifier className, String suffix) {
	oracle.aurora.util.classfile.ClassFile f =
	    getFile(className.toString().replace('.', '/') + suffix);
	return (f == null) ? null : new ClassFile(f);
    }

    /**
     * The files with the suffix directly in the folder of a package, in every folder and
     * archive of the path.
     */
    public Vector getFiles(Identifier pkg, String suffix) {
	String dir = pkg.toString().replace('.', '/');
	String prefix = (dir.length() == 0) ? "" : dir + "/";
	Vector files = new Vector();
	for (int x = 0; x < entries.size(); x++) {
	    Object entry = entries.elementAt(x);
	    if (entry instanceof File) {
		String names[] = new File((File)entry, dir).list();
		for (int i = 0; names != null && i < names.length; i++) {
		    if (names[i].endsWith(suffix)) {
			files.addElement(new ClassFile(new File(new File((File)entry, dir), names[i])));
		    }
		}
	    } else {
		ZipFile zip = (ZipFile)entry;
		for (Enumeration e = zip.entries(); e.hasMoreElements(); ) {
		    ZipEntry ze = (ZipEntry)e.nextElement();
		    String name = ze.getName();
		    if (name.endsWith(suffix) && name.startsWith(prefix)
			&& name.indexOf('/', prefix.length()) < 0) {
			files.addElement(new ClassFile(new oracle.aurora.util.classfile.ClassFile(zip, ze)));
		    }
		}
	    }
	}
	return files;
    }
}
