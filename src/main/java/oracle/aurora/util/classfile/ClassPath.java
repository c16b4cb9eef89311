package oracle.aurora.util.classfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A search path of folders and jar or zip files, separated by File.pathSeparator. getFile finds
 * a file by its name relative to an entry, e.g. "java/lang/String.class". The classes of the
 * running JDK are searched after the entries, as java.class.path no longer holds them.
 */
public class ClassPath {
    String pathString;
    protected Vector entries;     // a File for a folder, a ZipFile for an archive

    /**
     * Entries that are neither a folder nor a readable archive are left out.
     */
    public ClassPath(String pathString) {
        this.pathString = pathString;
        entries = new Vector();
        StringTokenizer st = new StringTokenizer(pathString, File.pathSeparator);
        while (st.hasMoreTokens()) {
            File f = new File(st.nextToken());
            if (f.isDirectory())
                entries.addElement(f);
            else if (f.isFile()) {
                try {
                    entries.addElement(new ZipFile(f));
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * @return the first file of that name along the path, or null
     */
    public ClassFile getFile(String name) {
        for (int x = 0; x < entries.size(); x++) {
            Object entry = entries.elementAt(x);
            if (entry instanceof File) {
                File f = new File((File) entry, name);
                if (f.exists())
                    return new ClassFile(f);
            } else {
                ZipFile zip = (ZipFile) entry;
                ZipEntry ze = zip.getEntry(name.replace(File.separatorChar, '/'));
                if (ze != null)
                    return new ClassFile(zip, ze);
            }
        }
        return getSystemFile(name.replace(File.separatorChar, '/'));
    }

    ClassFile getSystemFile(String name) {
        URL url = ClassLoader.getPlatformClassLoader().getResource(name);
        try {
            return url == null ? null : new SystemFile(Paths.get(url.toURI()));
        } catch (URISyntaxException ex) {
            return null;
        }
    }

    public String toString() {
        return pathString;
    }

    /**
     * A file of the running JDK's image.
     */
    static class SystemFile extends ClassFile {
        Path path;

        SystemFile(Path path) {
            super((File) null);
            this.path = path;
        }

        public boolean isZipped() {
            return false;
        }

        public InputStream getInputStream() throws IOException {
            return Files.newInputStream(path);
        }

        public boolean exists() {
            return true;
        }

        public boolean isDirectory() {
            return false;
        }

        public long lastModified() {
            try {
                return Files.getLastModifiedTime(path).toMillis();
            } catch (IOException ex) {
                return 0;
            }
        }

        public String getPath() {
            return path.toUri().toString();
        }

        public String getName() {
            return path.getFileName().toString();
        }

        public String getAbsoluteName() {
            return getPath();
        }

        public long length() {
            try {
                return Files.size(path);
            } catch (IOException ex) {
                return -1;
            }
        }

        public String toString() {
            return getPath();
        }
    }
}
