/*
 * Resolves a name to a Lnkd built from the matching ".class" file on the class path, passing
 * itself along as the finder. Names not found, or files whose stream fails to open, yield null
 * because the IOException is swallowed.
 */
package oracle.aurora.notinserver;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import oracle.aurora.util.classfile.Lnkd;

import oracle.aurora.util.classfile.ClassFile;
import oracle.aurora.util.classfile.ClassPath;

public class  FileLnkdFinder implements Lnkd.Finder {
  ClassPath classPath;

  public FileLnkdFinder(ClassPath classPath) { this.classPath = classPath; }

    public Lnkd find(String name) {
	Lnkd link = null;
	try {
	    String filename = name+".class";
	    ClassFile file = classPath.getFile(filename);
	    if (file != null) {
		InputStream in = new BufferedInputStream(file.getInputStream());
		link = new Lnkd(null, in, this, file, classPath);
	    }
	} catch (IOException ex) {
	}
	return link;
    }
}
