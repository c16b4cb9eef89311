package oracle.aurora.memstat.html;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Create HTML files.
 */
public class HtmlWriter {
    private File directory;
    private Writer stream;
    private String prefix;
    private long chunkSize = 50; // max number of things in a chunk
    private long chunk = 0;
    private long chunks = 0;
    private int  indent = 0;

    /**
     * Create an instance.
     */
    protected HtmlWriter() {
    }

    /**
     * Create an instance that writes into files whose names begin with "memstat".
     * @param path: a filesystem path that names a directory in which to write the
     * files.
     */
    public HtmlWriter(String path) throws IOException {
	this(path, null);
    }

    /**
     * Create an instance.
     * @param path: a filesystem path that names a directory in which to write the
     * files.
     * @param prefix: the leading part of the name of the HTML files to be
     * written (null defaults to "memstat")
     */
    public HtmlWriter(String path, String prefix) throws IOException {
	this();
	if (path == null) 
	    throw new RuntimeException("No output directory specified.");
	if (prefix == null) {
	    this.prefix = "memstat";
	} else {
	    this.prefix = prefix;
	}
	File f = new File(path);
	if (f.isFile()) 
	    throw new RuntimeException(path + " should be a directory");
	if (!f.isDirectory()) { 
	    boolean directory_created = f.mkdirs();
	    if (!directory_created)
		throw new RuntimeException("Cannot create directory: "+path);
	}
	if (!f.canWrite())
	    throw new RuntimeException("Cannot write to directory: "+path);
	this.directory = f;
    }

    /**
     * Begin a new HTML file.
     * 
     * @exception IOException if we cannot write to the file
     */
    public void beginFile() throws IOException {
	// Make the name of this file:
	String fileName;
	if (this.chunks == 0) {
	    fileName = this.prefix;
	} else {
	    fileName = this.prefix + this.chunks;
	}
	this.chunk = 0;
	this.chunks++;
	this.stream = newFile(fileName + ".htm");

	System.out.println("Writing file: "+fileName);
    }

    /**
     * Begin a new HTML page.
     */
    public void beginPage(String title) {
	indent = 0;
	write("<html>");
	pageTitle(title);
	bodyTitle(title);
    }

    /**
     * Begin a new table, but within this stream.
     */
    public TableFormatter beginTable(String title) {
	TableFormatter tab = new TableFormatter(this);
	tab.beginTable(title);
	return tab;
    }

    /**
     * Write the title of the page as a heading in the body of the page.
     */
    private void bodyTitle(String title) {
	indent++;
	write("<body><h1><center>"+title+"</center>"+
	      "</h1>");
	indent--;
    }

    /**
     * Return the name of the file that will contain the given object id.
     */
    public String chunkName(int index) {
	if (this.chunks == 0) {
	    return this.prefix + ".htm";
	} else {
	    return this.prefix + (index/this.chunkSize+1) + ".htm";
	}
    }

    /**
     * End the current file.
     * 
     * @exception IOException if we cannot write to the file
     */
    public void endFile() throws IOException {
	if (this.stream == null) return;
	this.stream.flush();
	this.stream.close();
    }

    /**
     * End the current HTML page.
     */
    public void endPage() {
	write("</html>");
	indent = 0;
    }

    /**
     * End an indented part of the output.
     */
    public void exdent() {
	indent--;
    }

    /**
     * Write a caption.
     */
    public void heading1(String title) {
	write("<h1 align=center>" + title + "</h1>");
    }

    /**
     * Write a caption.
     */
    public void heading2(String title) {
	write("<h2 align=center>" + title + "</h2>");
    }

    /**
     * Draw a line.
     */
    public void horizontalRule() {
	write ("<hr>");
    }

    /**
     * Begin an indented part of the output.
     */
    public void indent() {
	indent++;
    }
    
    /**
     * Open a writer on a new file in the output directory with a given
     * name.
     */ 
    private BufferedWriter newFile(String fileName) throws IOException {
	return new BufferedWriter (new FileWriter(new File(directory,
							   fileName)));
    }
    
    /**
     * Write the title of the page.
     */
    private void pageTitle(String title) {
	write("<head><title>"+title+"</title>"+
	      "</head>");
    }

    /**
     * Return the given prefix.
     */ 
    public String prefix() {
	return this.prefix;
    }

    /**
     * Possibly replace the current file with a new one and increment
     * a counter.
     */
    public void resetFile() throws IOException {
	this.chunk++;
	if (this.chunk >= this.chunkSize) {
	    endFile();
	    beginFile(); // name should change
	}
    }
    /**
     * Create an anchor (place where a file can be linked to).
     * @param ID the (integer) id of the object to record
     */
    public void tag(int ID) {
	write("<a name=\"OBJID:"+ID+"\"></a>");
    }
    
    /**
     * Write the given string in the HTML file.
     */
    public void write(String text) {
	try {
	    for (int i = 0; i < indent; i++) {
		this.stream.write("\t");
	    }
	    this.stream.write(text);
	    this.stream.write("\n");
	} catch (IOException ex) {
	    System.out.println(ex);
	    ex.printStackTrace();
	}
    }
}
