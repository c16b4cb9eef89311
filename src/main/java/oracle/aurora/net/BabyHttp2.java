/*
 * Serves a small HTTP GET protocol on sockets passed to the Presentation callbacks newConnection,
 * service and socketClosed. service reads the request line and headers. It sends a path whose
 * first segment is "java" to handleJavaCall, which invokes a static String-returning method by
 * reflection and returns that method's captured console output. Every other path goes to
 * handleFileGet, which reads a file under docroot. Both end in showData, failures end in do404,
 * and the fields now, http10 and os are set at the start of service, so these helpers are only
 * meant to run inside it; each completed request also prints an access-log style line.
 */
package oracle.aurora.net;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

public class BabyHttp2 extends oracle.aurora.net.Presentation {
  /**
   * Name appended to any requested path ending in '/', so "/docs/" becomes "/docs/index.htm".
   */
  static String indexfile = "index.htm";
  /**
   * Directory that file paths are resolved against; it is set again on every new connection.
   */
  File docroot;
  PrintStream os;
  Date now;
  /**
   * True when the request line carries a version token starting with "HTTP/"; only then are a
   * status line and headers written before a body.
   */
  boolean http10;
  /**
   * Value sent in the ORCL Set-Cookie header; it is filled once per instance from the database
   * session ID and kept across connections.
   */
  String cookie = null;

  protected void newConnection(Socket s) {
    System.out.println("BabyHttp: new connection");
    
    docroot = new File("/net/webhost.example/private/www/aurora-web/");

    // Only the first connection on this instance fetches the session ID; later ones reuse the
    // stored cookie.
    if (cookie == null) {
      int sess_id = oracle.aurora.rdbms.DbmsJava.sessionID (1);
      cookie = Integer.toString (sess_id);
    }
  }
   
  protected void service(Socket s) {
    try {
      // When available() reports -1, the presentation session timeout is set to 15 * 60 and the
      // socket is closed without reading; an IOException here is ignored and the request is served
      // normally.
      if (s.getInputStream().available() == -1) {
	oracle.aurora.net.Presentation.sessionTimeout (15 * 60);
	s.close();
	return;
      }
    }
    catch (IOException ioe) {
    }

    System.out.println("BabyHttp: service");

    long timestamp = System.currentTimeMillis();
    // now and http10 are reset on each request because they are fields shared with do404 and
    // showData.
    now = new java.util.Date();
    http10 = false;

    try {
      // os must be set before any helper runs, as do404 and showData write through it.
      os = new PrintStream(s.getOutputStream());
      DataInputStream is = new DataInputStream(s.getInputStream());
      String get = is.readLine();
      String agent = null;

      StringBuffer sout = new StringBuffer();
      // Splits the current Date.toString() into its whitespace-separated fields so they can be
      // rearranged into the bracketed timestamp of the access-log line.
      StringTokenizer dt = new StringTokenizer(new java.util.Date().toString());
      String[] da = new String[6];
      int i = 0;
      while(dt.hasMoreElements()) {
       	    da[i] = (String)dt.nextElement();
	      i++;
      }
      sout.append(s.getInetAddress());
      sout.append(" - - [");
      sout.append(da[2]);
      sout.append("/");
      sout.append(da[1]);
      sout.append("/");
      sout.append(da[4]);
      sout.append(":");
      sout.append(da[3]);
      sout.append("] \"");
      sout.append(get.trim());
      sout.append("\" ");

      // The request line is read as method, path and optional version; for example "GET
      // /java/Cls.run?x HTTP/1.0" gives file "/java/Cls.run?x" and sets http10.
      StringTokenizer st = new StringTokenizer(get);
      if ((st.nextToken()).equals("GET")) {
        String file = st.nextToken();
        if (st.hasMoreTokens()) {
          String version = st.nextToken();
          if (version.startsWith("HTTP/"))
            http10 = true;
        }
        // Consumes header lines until a blank line or end of stream, so the whole request is read
        // before replying.
        while ((get = is.readLine()) != null) {
	  System.out.println ("got header: " + get);

          get = get.trim();
          // Header names are matched case-insensitively; substring(12) drops the 12 characters of
          // "User-Agent: ".
          if (get.toUpperCase().startsWith("USER-AGENT: "))
            agent = get.substring(12);
	  else if (get.toUpperCase().startsWith("COOKIE: ")) {
	    // The extracted cookie keeps its "ORCL=" prefix and runs to the next space, so "Cookie:
	    // ORCL=42 x=1" yields "ORCL=42"; the value is only printed.
	    int ORCL_index = get.indexOf("ORCL=");
	    if (ORCL_index != -1) {
	      int space_index = get.indexOf(" ", ORCL_index);
	      String the_cookie;
	      if (space_index != -1) {
		the_cookie = get.substring(ORCL_index, space_index);
	      }
	      else {
		the_cookie = get.substring(ORCL_index);
	      }

	      System.out.println ("got cookie back: " + the_cookie);
	    }
	  }
	  if (get.equals(""))
	    break;
	}

        // Routes on the first path segment: "/java/Cls.run" goes to handleJavaCall, while "/a.htm"
        // (no second slash) and "/img/a.gif" go to handleFileGet.
        String dir = dirname(file);
	try {
          if (dir != null && dir.equals("java"))
	    handleJavaCall(file);
	  else
	    handleFileGet(file);
	}
	catch (Exception e) {
	  // Any exception from either handler, including a missing file, becomes a 404 whose body is
	  // the exception's stack trace.
	  do404(file, e);
	}
      }
      else {
        // method does not equal "GET"
        if (http10) {
          os.print("HTTP/1.0 501 Not Implemented\r\n");
          os.print("Date: " + now + "\r\n");
          os.print("Server: jhttp 1.0\r\n");
          os.print("Content-type: text/html\r\n\r\n");
        }
        os.println("<HTML><HEAD><TITLE>Not Implemented</TITLE></HEAD>");
        os.println("<BODY><H1>HTTP Error 501: Not Implemented</H1></BODY></HTML>");
        sout.append("501 Not Implemented");
      }

      os.flush();

      if (agent != null) {
        sout.append(" ");
        sout.append(agent);
      }
      sout.append(" ");
      // Elapsed time since the request began; for example, 37 is appended as "37mS" at the end of
      // the log line.
      sout.append(System.currentTimeMillis() - timestamp);
      sout.append("mS");
      System.out.println(sout.toString());
    }
    catch (Exception e) {
      System.out.println("BabyHttp: "+e);
    }
    System.out.println("BabyHttp: service finished");
  } // protected void service

   protected void socketClosed(Socket s) {
    System.out.println("BabyHttp: disconnected");
  }

  /**
   * Returns the text between the first character and the next '/', so "/java/Foo" gives "java"; it
   * returns null when no '/' follows index 1, as for "/index.htm".
   */
  public String dirname(String name) {
    int slash_index = name.indexOf("/",1);
    if (slash_index == -1)
      return null;
    else
      return name.substring(1, slash_index);
  }

  /**
   * Parses a path of the form /java/class[.method][?arg&arg...]; for example,
   * "/java/pkg.Cls.run?a&b" gives class "pkg.Cls", method "run" and arguments {"a", "b"}.
   */
  public void handleJavaCall(String file) throws Exception {
    String class_name = null;
    String method_name = null;
    Vector arg_vector = new Vector();

    int class_index = file.indexOf("java/");
    if (class_index == -1)
      do404(file, "malformed java call");
    class_index += 5;

    int method_index = 0;
    int arg_index = 0;
    // Each '.' seen before the '?' moves method_index, so the method is the text after the last
    // dot; once arg_index is set, dots and any later '?' become part of the arguments.
    for (int i=class_index; i < file.length(); i++) {
      char c = file.charAt(i);

      switch (c) {
      case '&':
	if (arg_index != 0) {
	  arg_vector.addElement(file.substring(arg_index, i));
	  arg_index = i+1;
	}
	break;
      case '.':
	if (arg_index == 0)
	  method_index = i+1;
	break;
      case '?':
	if (arg_index == 0) {
	  if (method_index != 0) {
	    class_name = file.substring(class_index, method_index-1);
	    method_name = file.substring(method_index, i);
	  }
	  else
	    class_name = file.substring(class_index, i);
	  arg_index = i+1;
	}
	break;
      }
    }

    // Without a '?', the class and method are split here from the rest of the path, so
    // "pkg.Cls.run" gives "pkg.Cls" and "run"; a path with no dot gives only a class and a null
    // method name.
    if (arg_index == 0) {
      if (method_index == 0)
	class_name = file.substring(class_index);
      else {
	class_name = file.substring(class_index, method_index-1);
	method_name = file.substring(method_index);
      }
    }
    else {
      // this adds the final java call arg
      arg_vector.addElement(file.substring(arg_index));
    }

    if (class_name == null) {
      do404(file, "missing java class in java call");
    }

    String[] arg_array = new String[arg_vector.size()];
    arg_vector.copyInto(arg_array);
    // The whole String[] is passed as the single argument of the invoked method.
    Object[] method_args = { arg_array };

    System.out.println("calling " + class_name + "." + method_name);

    Class clazz = Class.forName(class_name);
    // getMethods finds only public methods; a method matches when its name equals method_name, it
    // takes one String[] and it returns String.
    Method[] methods = clazz.getMethods();
    int i;
    for (i=0; i < methods.length; i++) {
      Method m = methods[i];
      if (m.getName().equals(method_name)) {
	Class[] params = m.getParameterTypes();
	// only a page method: it takes the arguments and returns its content type
	if (params.length == 1 &&
	    params[0].isArray() &&
	    params[0].getComponentType() == Class.forName("java.lang.String") &&
	    m.getReturnType() == Class.forName("java.lang.String")) {

	  ByteArrayOutputStream baos = new ByteArrayOutputStream();
	  PrintStream ps = new PrintStream(baos);
	  // System.out is redirected so that everything the method prints becomes the response body;
	  // the finally block restores it even when the method throws.
	  PrintStream previous_out = System.out;
	  try {
	    System.setOut(ps);

	    // The method is invoked with a null target, so it is expected to be static; its return
	    // value is the content type, with null treated as text/html.
	    String content_type = (String)m.invoke(null, method_args);
	    if (content_type == null)
	      content_type = "text/html";

	    showData(content_type, baos.toByteArray());
	  }
	  finally {
	    System.setOut(previous_out);
	  }
	}
      }
    }
  }

  public void handleFileGet(String file) throws Exception {
    if (file.endsWith("/"))
      file += indexfile;
    // The leading '/' is dropped so the path resolves relative to docroot.
    File theFile = new File (docroot,file.substring(1,file.length()));
    // refuse paths that resolve outside the document root
    if (!theFile.getCanonicalPath().startsWith(docroot.getCanonicalPath() + File.separator))
      throw new FileNotFoundException(file);
    FileInputStream fis = new FileInputStream(theFile);
    // The buffer is sized from the file length, and the loop keeps reading until the buffer is
    // full because a single read may return fewer bytes.
    byte[] theData = new byte [(int)theFile.length()];
    try {
      int read_so_far = 0;
      do {
        int read_this_time = fis.read(theData, read_so_far, theData.length-read_so_far);
        read_so_far += read_this_time;
      }
      while (read_so_far < theData.length);
    }
    finally {
      fis.close();
    }

    // The content type is chosen from the request path's extension, not from the file contents.
    showData(guessContentTypeFromName(file), theData);
  }

  public void do404(String file, String message) {
    if (http10) {
      // The length counts the file name, the two characters of ": " and the message.
      int length = file.length() + 2 + message.length();
      os.print("HTTP/1.0 404 File Not Found\r\n");
      os.print("Date: " + now + "\r\n");
      os.print("Server: jhttp 1.0\r\n");
      os.print("Content-length: " + (length) + "\r\n");
      os.print("Content-type: text/plain\r\n\r\n");
    }
    os.println(file + ": " + message);
    os.flush();
  }

  public void do404(String file, Exception e) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PrintStream ps = new PrintStream(baos);
    e.printStackTrace(ps);
    // The deprecated String(byte[], int) constructor turns each byte into a character with that
    // byte as its low eight bits.
    do404(file, new String(baos.toByteArray(), 0));
  }

  /**
   * Sends data under a 200 header block when http10 is set, otherwise as a bare body; the flush
   * pushes it out before service logs the request.
   */
  public void showData(String content_type, byte[] data) throws Exception {
    if (http10) {
      os.print("HTTP/1.0 200 OK\r\n");
      os.print("Date: " + now + "\r\n");
      os.print("Server: jhttp 1.0\r\n");
      // The cookie set in newConnection goes back to the client on every successful response.
      os.print("Set-Cookie: ORCL=" + cookie + "\r\n");
      os.print("Connection: Keep-Alive\r\n");
      os.print("Content-length: " + (data.length) + "\r\n");
      os.print("Content-type: " + content_type + "\r\n\r\n");
    }
    os.write(data);
    os.flush();
  }

	public String guessContentTypeFromName(String fileName) {
    // Matching is case-insensitive, so "PHOTO.JPEG" gives image/jpeg; unknown extensions fall back
    // to text/plain.
    String name = fileName.toLowerCase();
		  
		if (name.endsWith(".html") ||	name.endsWith(".htm") || name.endsWith(".shtml")) {
			return "text/html";
	  } else  {
    		if (name.endsWith(".txt") || name.endsWith(".java")) {
    			return "text/plain";
    		} else  {
    			if (name.endsWith(".gif")) {
    				return "image/gif";
    		    } else  {
    		    	if (name.endsWith(".class")) {
    		    		return "application/octet-stream";
    		    	} else  {
    		    		if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
    	        			return "image/jpeg";
    		    		} else  {
    	    		        if (name.endsWith(".pdf")) {
    	        			return "application/pdf";
    	    		        } else  {
    	    		        	return "text/plain";
    								}
    						}
    				}
    		}
    		}
    }
  }

}
