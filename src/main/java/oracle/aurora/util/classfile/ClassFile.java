/*
 * Wraps one class file source, either a file on disk or an entry inside a zip archive, and answers
 * the same questions about it (stream, name, size, time) for both. Most methods branch on whether
 * file is set and otherwise use the zip pair. Equality and hashing use the absolute name.
 */
package oracle.aurora.util.classfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ClassFile {
	private File	   file;
	private ZipFile	   zipFile;
	private ZipEntry   zipEntry;

	public ClassFile(File f) {
		file = f;
	}

	public ClassFile(ZipFile zf, ZipEntry ze) {
		zipFile = zf;
		zipEntry = ze;
	}

	public boolean isZipped() {
		return zipFile != null;
	}

	public InputStream getInputStream() throws IOException {
		if (file != null) {
			return new FileInputStream(file);
		} else {
			try {
				return zipFile.getInputStream(zipEntry);
			} catch (ZipException e) {
				// The ZipException becomes a plain IOException carrying only its message, so
				// callers handle one exception type.
				throw new IOException(e.getMessage());
			}
		}
	}

	public boolean exists() {
		// A zip entry is always reported as existing.
		return file != null ? file.exists(): true;
	}

	public boolean isDirectory() {
		// A zip entry counts as a directory when its name ends in a slash, e.g. "a/b/".
		return file != null ? file.isDirectory(): zipEntry.getName().endsWith("/");
	}

	public long lastModified() {
		return file != null ? file.lastModified() : zipEntry.getTime();
	}

	public String getPath() {
		if (file != null) {
			return file.getPath();
		}

		return zipFile.getName() + "(" + zipEntry.getName() + ")";
	}

	public String getName() {
		return file != null ? file.getName() : zipEntry.getName();
	}

	public String getAbsoluteName() {
		String absoluteName;

		if (file != null) {
			try {
				absoluteName = file.getCanonicalPath();
			} catch (IOException e) {
				absoluteName = file.getAbsolutePath();
			}
		} else {
			// An entry is named as archive(entry), e.g. "lib.jar(a/B.class)".
			absoluteName = zipFile.getName() + "(" + zipEntry.getName() + ")";
		}

		return absoluteName;
	}

	public long length() {
		return file != null ? file.length() : zipEntry.getSize();
	}

	/**
	 * Two ClassFiles are equal when they name the same file, so that classes found twice on a
	 * path are the same class.
	 */
	public boolean equals(Object other) {
		return other instanceof ClassFile &&
			getAbsoluteName().equals(((ClassFile) other).getAbsoluteName());
	}

	public int hashCode() {
		return getAbsoluteName().hashCode();
	}

	public  String toString() {
		return file != null ? file.toString() : zipEntry.toString();
	}
}
