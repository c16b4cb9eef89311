/*
 * Output file for compiler results, given as one path string that the constructor splits at the
 * last separator into a directory and a simple name. The File is made lazily on the first stream
 * or writer request, creating the directory tree first, and reused afterwards. Each request opens
 * a new stream that truncates the file.
 */
package oracle.aurora.notinserver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import oracle.aurora.compiler.Destination;

/**
 * This class represents a destination stored as a file.
 * 
 */
class FileDestination implements Destination {
  String destDir;
  String name;
  File file;

  FileDestination(String d) {
    // With no separator destDir stays null and the file is resolved against the working directory.
    int ix = d.lastIndexOf(File.separatorChar);
    if (ix >= 0) {
      destDir = d.substring(0, ix);
      name = d.substring(ix+1);
    }
    else {
      destDir = null;
      name = d;
    }

    this.destDir = destDir;
    this.name = name;
  }

  File getFile() throws IOException {
    // A failing mkdirs is not checked; only a SecurityException is turned into
    // FileNotFoundException.
    if (file == null) {
      try {
	if (destDir != null) {
	  File dir = new File(destDir);
	  dir.mkdirs();
	  file = new File(dir, name);
	}
	else {
	  file = new File(name);
	}
      } catch (SecurityException e) {
	throw new FileNotFoundException(getPath());
      }
    }
    return file;
  }

  /* Implementation of Destination methods. */

  public OutputStream getStream() throws IOException {
    return new FileOutputStream(getFile());
  }

  public Writer getWriter() throws IOException {
    return new FileWriter(getFile());
  }

  public String getPath() {
    return destDir + java.io.File.separator + name;
  }

  public String toString() {
    return getPath();
  }
}
