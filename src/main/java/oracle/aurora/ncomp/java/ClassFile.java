package oracle.aurora.ncomp.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * A file the compiler reads: a source or a class file.
 */

public
class ClassFile {
    private File file;

    public ClassFile(File file) {
	this.file = file;
    }

    public String getName() {
	return file.getName();
    }

    public String getPath() {
	return file.getPath();
    }

    public String getParent() {
	return file.getParent();
    }

    public long lastModified() {
	return file.lastModified();
    }

    public InputStream getInputStream() throws FileNotFoundException {
	return new FileInputStream(file);
    }

    public String toString() {
	return getPath();
    }
}
