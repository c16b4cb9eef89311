/*
 * Wraps an output stream with its path; getWriter lazily creates one OutputStreamWriter in the
 * platform default encoding and returns that same writer on later calls.
 */
package oracle.aurora.compiler;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class StreamDestination implements Destination {
	
	OutputStream out;
	Writer writer;
	String path;

	public StreamDestination(OutputStream out, String path) {
		this.out = out;
		this.path = path;
	}

	public OutputStream getStream() {
		return out;
	}

	public Writer getWriter() {
		if (writer == null) writer = new OutputStreamWriter(out);
		return writer;
	}

	public String getPath() {
		return path;
	}

}
