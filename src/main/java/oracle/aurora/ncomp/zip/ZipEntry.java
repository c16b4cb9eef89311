package oracle.aurora.ncomp.zip;

public
class ZipEntry implements ZipConstants {
    private String	path;
    private boolean	dir;
    long	length;
    long	mtime;
    long	locpos;

    /**
     * Create a ZIP entry with the specified path.
     */
    ZipEntry(String path) {
	if (path.endsWith("/")) {
	    path = path.substring(0, path.length() - 1);
	    this.dir = true;
	}
	this.path = path;
    }

    /**
     * Gets the path name of the ZIP entry.
     */
    public String getPath() {
	return path;
    }

    /**
     * Gets the base name of the ZIP entry.
     */
    public String getName() {
	int i = path.lastIndexOf('/');
	return (i < 0) ? path : path.substring(i + 1);
    }

    /**
     * Check if the entry represents a directory.
     */
    public boolean isDirectory() {
	return dir;
    }

    /**
     * Gets the length of the ZIP entry data.
     */
    public long length() {
	return length;
    }

    public long lastModified() {
	return mtime;
    }
}
