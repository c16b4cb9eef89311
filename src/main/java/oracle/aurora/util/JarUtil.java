package oracle.aurora.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * This class has utilities that can create jar files and extract files in jars
 */

public class JarUtil
{
  private static LocalStringManagerImpl localStrings;
  /**
   * The Manifest name used in Jar files
   */
  final static String MANIFEST = "META-INF/MANIFEST.MF";

  /**
   * Add a file to a zip output stream
   *
   * @param zos The zip output stream
   * @param file The file to add
   * @param name The name of the file
   * @return void
   * @exception IOException thrown for errors
   */
  private static void
  addFile(ZipOutputStream zos, File file, String name) throws IOException
  {

    // With no usable name, the name comes from the file path; if that still yields an empty name
    // or ".", the file is skipped.
    if (name == null || name.equals("") || name.equals(".")) {
      name = entryName(file.getPath());
    }
    if (name.equals("") || name.equals(".")) {
      return;
    }

    boolean isDir = file.isDirectory();
    long size = isDir ? 0 : file.length();
    // A directory entry is known by its trailing "/".
    ZipEntry e = new ZipEntry(isDir && !name.endsWith("/") ? name + "/" : name);
    e.setTime(file.lastModified());
    // Empty files and directories are written STORED with size and CRC zero, since a stored entry
    // needs both set before putNextEntry.
    if (size == 0) {
      e.setMethod(ZipEntry.STORED);
      e.setSize(0);
      e.setCrc(0);
    }
    zos.putNextEntry(e);
    if (!isDir) {
      byte[] buf = new byte[1024];
      InputStream is = new BufferedInputStream(new FileInputStream(file));
      int read;
      try {
        while((read = is.read(buf, 0, buf.length)) != -1) {
	  zos.write(buf, 0, read);
        }
      } finally {
        is.close();
      }
    }
    zos.closeEntry();
  }


  /**
   * Creates a jar file
   *
   * @param jarFile The name of the jar file to created
   * @param files The list of files to include in the jar
   * @param parent The parent directoy of the files in the list
   * @param manifest An optional manifest
   * @return void
   * @exception IOException thrown for errors
   */
  private static void
  createJar(File jarFile, String[] files, String parent, Manifest manifest) 
    throws IOException
  {
    String name = null;
    FileOutputStream out = new FileOutputStream(jarFile);
    ZipOutputStream zos = new ZipOutputStream(out);
    try {

    // The manifest is written first, ahead of every file entry.
    if (manifest != null) {
      ZipEntry e = new ZipEntry(MANIFEST);
      e.setTime(System.currentTimeMillis());
      zos.putNextEntry(e);
      manifest.write(zos);
      zos.closeEntry();
    }

    // now add all the files
    for (int i = 0 ; i < files.length ; i++) {
      // The entry name drops the parent prefix and its separator; e.g. parent "/a" and file
      // "/a/b/c" give "b/c". Without a parent, name stays null and addFile derives the name from
      // the path.
      if (parent != null) {
	name = entryName(files[i].substring(parent.endsWith(File.separator) ?
					    parent.length() : parent.length() + 1));
      }
      addFile(zos, new File(files[i]), name);
    }
    zos.close();
    } finally {
      out.close();
    }
  }
  
  /**
   * Create a Jar file
   *
   * @param jarFile The name of the jar file to created
   * @param files The list of files to include in the jar
   * @param manifest An optional manifest
   * @return void
   * @exception IOException thrown for errors
   */
  public static void
  createJar(File jarFile, String[] files, Manifest manifest) throws IOException
  {
    createJar(jarFile, files, null, manifest);
  }


  /**
   * Create a jar from a directory
   *
   * @param jarFile The name of the jar file to created
   * @param dir The directory to jar
   * @param manifest An optional manifest
   * @return void
   * @exception IOException thrown for errors
   */
  public static void 
  createJar(File jarFile, File dir, Manifest manifest) throws IOException
  {
    // Jars the directory itself, with entries named relative to its parent, so they start with the
    // directory's own name.
    if (!dir.isDirectory()) {
      throw new IOException(new LocalStringManagerImpl(jarUtilClass == null ?
						       (jarUtilClass = classForName("oracle.aurora.util.JarUtil")) : 
						       jarUtilClass).
			    getLocalString("utils.notdir", "Directory {0} is not a directory.",
					   new Object[] {dir.toString()}));
    }

    String parent = dir.getParent();
    String[] f = new String[1];
    f[0] = dir.toString();
    createJar(jarFile, expand(f), parent, manifest);
  }

  /**
   * Convert a file name to a zip entry name, using the correct / character
   */
  private static String
  entryName(String name)
  {
    // Zip names always use '/' and carry no leading "/" or "./".
    name = name.replace(File.separatorChar, '/');
    if (name.startsWith("/")) {
      name = name.substring(1);
    } else if (name.startsWith("./")) {
      name = name.substring(2);
    }
    return name;
  }

  /**
   * Expands a list of file names to include all of the
   * files in subdirectories as well.
   */
  private static String[] 
  expand(String files[]) 
  {
    Vector v = new Vector();
    Hashtable t = new Hashtable();
    expand(null, files, v, t);
    files = new String[v.size()];
    for (int i = 0; i < files.length; i++) {
      File f = (File)v.elementAt(i);
      files[i] = f.getPath();
      
    }
    return files;
  }

  /**
   * Files are recorded once. Directories are stored with a trailing "/" so addFile sees a
   * directory path. A path that is neither file nor directory throws.
   */
  private static void
  expand(File dir, String files[], Vector ht, Hashtable t)
  {

    if (files == null) {
      return;
    }

    for (int i = 0; i < files.length; i++) {

      File f;
      if (dir == null) {
	f = new File(files[i]);
      } else {
	f = new File(dir, files[i]);
      }

      if (f.isFile()) {
	// contains() looks at the table's values, but each key maps to itself, so this works as a key
	// test.
	if (!t.contains(f)) {
	  t.put(f, f);
	  ht.addElement(f);
	}

      } else if (f.isDirectory()) {

	File f1;
	if (f.getPath().endsWith("/")) {
	  f1 = f;
	} else {
	  f1 = new File(f.getPath() + "/");
	}
	t.put(f1, f1);
	ht.addElement(f1);
	expand(f, f.list(), ht, t);

      } else {

	throw new IllegalArgumentException();
      }
    }
  }


  /**
   * Extracts all of the entries in the input stream to the specified directory
   *
   * @param in The input stream
   * @param dir The output directory
   * @return void
   * @exception IOException thrown for errors
   */
  private static void
  extract(InputStream in, File dir) throws IOException
  {
    ZipInputStream zis = new ZipInputStream(in);
    ZipEntry nextEntry = null;

    while((nextEntry = zis.getNextEntry()) != null) {

      extractIntoDir(zis, nextEntry, dir);

    }
  }

  /**
   * This method returns a stream positioned at one file in a jar,
   * or null if the jar has no such entry.
   * You must call closeEntry on the zip input stream when you are done
   * reading the file
   *
   * @param jarFile The name of the Jar file
   * @param name The name of the entry to extract from the jar
   * @return The zip input stream
   * @exception IOException thrown for errors
   */
  public static InputStream
  extractFile(File jarFile, String name) throws IOException
  {
    FileInputStream fis = new FileInputStream(jarFile);
    BufferedInputStream bis = new BufferedInputStream(fis);
    InputStream is = getResourceFromJar(new ZipInputStream(bis), name);
    if (is == null) {
      fis.close();
    }
    return(is);
  }


  /**
   * Extract one of the entries in the jar into the specified directory.
   *
   * @param zis The input stream
   * @param e The zip entry describing the data to extract
   * @param dir The directory to extract the data into.
   * @return void
   * @exception IOException thrown for errors
   */

  private static void
  extractIntoDir(ZipInputStream zis, ZipEntry e, File dir) throws IOException
  {
    // Both paths are made canonical, so "..", redundant segments and symlinks are resolved before
    // the containment test.
    File f = new File(dir, e.getName().replace('/', File.separatorChar));

    if (dir != null) {
      // reject entries that would land outside the target directory
      String dirPath = dir.getCanonicalPath();
      String filePath = f.getCanonicalPath();
      // Matching with a trailing separator stops a sibling such as "/outX" from passing as inside
      // "/out".
      String dirPrefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
      if (!filePath.equals(dirPath) && !filePath.startsWith(dirPrefix)) {
        throw new IOException("Jar entry " + e.getName() + " is outside the target directory");
      }
    }

    if (!e.isDirectory()) {
      if (f.getParent() != null) {
	File d = new File(f.getParent());
	if (!d.exists()) {
	  d.mkdirs();
	  if (!d.isDirectory()) {
	    throw new IOException(new LocalStringManagerImpl(jarUtilClass == null ?
							     (jarUtilClass = classForName("oracle.aurora.util.JarUtil")) : 
							     jarUtilClass).
				  getLocalString("utils.direrror1", "Could not create directory {0}.",
						 new Object[] {f.toString()}));
	  }
	}
      }

      OutputStream os = new FileOutputStream(f);
      byte[] b = new byte[512];
      int read;

      try {
      while ((read = zis.read(b, 0, b.length)) != -1) {
	os.write(b, 0, read);
      }
      // Each entry's file is written in full before the next entry is read; the same stream
      // carries all entries.
      zis.closeEntry();
      } finally {
        os.close();
      }

    } else {

      if (!f.exists()) {
	f.mkdirs();
	if (!f.isDirectory()) {
	  throw new IOException(new LocalStringManagerImpl(jarUtilClass == null ?
							   (jarUtilClass = classForName("oracle.aurora.util.JarUtil")) : 
							   jarUtilClass).
				getLocalString("utils.direrror1", "Could not create directory {0}.",
					       new Object[] {f.toString()})); 
	}
      }

    }
  }
  /**
   * This method returns a stream positioned at one file in a jar,
   * or null if the jar has no such entry.
   * You must call closeEntry on the zip input stream when you are done
   * reading the file
   *
   * @param zis input stream of the jar
   * @param name The name of the entry to extract from the jar
   * @return The zip input stream
   * @exception IOException thrown for errors
   */

  private static InputStream
  getResourceFromJar(ZipInputStream zis, String name) throws IOException
  {
    ZipEntry ent = null;
    // On a match the stream is returned positioned at that entry's data; the caller owns and must
    // close it.
    while((ent = zis.getNextEntry()) != null) {
      String entName = ent.getName();
      if (entName.equals(name)) {
	return(zis);
      } else {
	zis.closeEntry();
      }
    }

    return(null);
  }


  /**
   * Lazily created and shared by every instance, keyed on the first caller's runtime class.
   */
  protected LocalStringManagerImpl localStrings() {
    if (localStrings == null) {
        localStrings = new LocalStringManagerImpl(this.getClass());
    }
    return localStrings;
  }
    

  /**
   * Extract the contents of a Jar file to a directory
   *
   * @param jarFile The Jar file to unjar
   * @param directory The directory where the contents of the jar should go
   * @returns void
   * @exception IOException thrown for errors
   */
  public static void
  unjar(File jarFile, File directory) throws IOException
  {
    FileInputStream fis = new FileInputStream(jarFile);
    try {
      extract(new BufferedInputStream(fis), directory);
    } finally {
      fis.close();
    }
  }

  /**
   * Extract the contents of a Jar file to a directory
   *
   * @param jarStream The Jar stream to unjar
   * @param directory The directory where the contents of the jar should go
   * @returns void
   * @exception IOException thrown for errors
   */
  public static void 
  unjar(InputStream jarStream, File directory) throws IOException
  {
    extract(new BufferedInputStream(jarStream), directory);
  }
  
  /* Cached class reference used to look up localized messages */
  static Class jarUtilClass;

  /**
   * A missing class becomes an Error, so message lookups need no checked-exception handling.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
