package oracle.aurora.ncomp.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file the compiler reads: a source or a class file, in a folder, an archive of the class
 * path or the running JDK (util.classfile's ClassFile under the name the compiler uses).
 */

public
class ClassFile {
    private oracle.aurora.util.classfile.ClassFile file;

    public ClassFile(File file) {
	this(new oracle.aurora.util.classfile.ClassFile(file));
    }

    public ClassFile(oracle.aurora.util.classfile.ClassFile file) {
	this.file = file;
    }

    public String getName() {
	return file.getName();
    }

    public String getPath() {
	return file.getPath();
    }

    /** The folder of a plain file; null for a file in an archive. */
    public String getParent() {
	return file.isZipped() ? null : new File(file.getPath()).getParent();
    }

    public long lastModified() {
	return file.lastModified();
    }

    public InputStream getInputStream() throws IOException {
	return file.getInputStream();
    }

    public String toString() {
	return getPath();
    }
}
