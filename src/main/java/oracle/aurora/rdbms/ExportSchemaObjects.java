package oracle.aurora.rdbms;

/**
 * An ExportSchemaObjects provides a set of static methods which retrieve
 * the contents of a database-resident Java schema object in various
 * data formats.
 **/
public class ExportSchemaObjects extends Object {


  /**
   * This writes the source code for a Java schema object in a specified
   * schema into a BLOB.
   *
   * Any failure is printed before it is rethrown.
   *
   * @param	object			valid java schema name
   * @param	javaSchema		valid java schema name
   * @param	result			BLOB into which java source code is 
   *                                written
   * @short	get source code for a java schema object
   * @exception java.sql.SQLException
   */
  public static void exportSource(String object,
                 		  String javaSchema,
				  oracle.sql.BLOB result)
		throws Exception, java.sql.SQLException, java.io.IOException {

  // Lookup and copy failures are printed to standard error and then rethrown unchanged, so the
  // caller still sees the original exception.
  try { 
    SourceHandle dd = Handle.lookupSource(object,Schema.lookup(javaSchema));
    copy(dd,result);
    } catch (Exception e) {
        e.printStackTrace();
        throw e;

      }


  }



  /**
   * This writes the source code for a Java schema object in the current
   * default schema into a BLOB.
   *
   * @param	object			valid java schema name
   * @param	result			BLOB into which java source code is
   *                                written
   * @short	get source code for a java schema object
   * @exception java.sql.SQLException
   */
  public static void exportSource(String object,
                                  oracle.sql.BLOB result)
                throws java.sql.SQLException, java.io.IOException {
    // Schema.currentSchema() is resolved on each call, so the object is looked up in whatever
    // schema is current at that moment.
    SourceHandle dd = Handle.lookupSource(object,Schema.currentSchema());
    copy(dd,result);
  }

  /**
   * This writes the source code for a Java schema object in the specified
   * schema into a CLOB, decoding it as UTF8.
   *
   * @param     object                  valid java schema name
   * @param	javaSchema		valid java schema name
   * @param	result			CLOB into which java source code is 
   *                                written
   * @short	get source code for a java schema object
   * @exception java.sql.SQLException
   */
  public static void exportSource(String object,
                 		  String javaSchema,
				  oracle.sql.CLOB result)
		throws java.sql.SQLException, java.io.IOException  {
    SourceHandle dd = Handle.lookupSource(object,Schema.lookup(javaSchema));
    // Source is decoded as UTF8 whatever the platform default is; the resource CLOB variants pass
    // null instead.
    copy(dd,"UTF8",result);

  }



  /**
   * This writes the source code for a Java schema object in the current
   * default schema into a CLOB, decoding it as UTF8.
   *
   * @param	object			valid java schema name
   * @param	result			CLOB into which java source code is 
   *                                written
   * @short	get source code for a java schema object
   * @exception java.sql.SQLException
   */
  public static void exportSource(String object,
                                  oracle.sql.CLOB result)
                throws java.sql.SQLException, java.io.IOException {

     SourceHandle dd = Handle.lookupSource(object,Schema.currentSchema());
     copy(dd,"UTF8",result);
  }

  /**
   * This writes the CLASS content for a Java schema object in the
   * specified schema into a BLOB.
   *
   * @param     object                  valid java schema name
   * @param	javaSchema		valid java schema name
   * @param     result                  BLOB object   
   * @short	get CLASS content for a java schema object
   * @exception java.sql.SQLException
   */

  public static void exportClass(String object,
                                 String javaSchema,
                                 oracle.sql.BLOB result)
                throws java.sql.SQLException, java.io.IOException {
    ClassHandle dd = Handle.lookupClass(object, Schema.lookup(javaSchema));
    copy(dd,result);

  }


  /**
   * This writes the CLASS content for a Java schema object in the current
   * default schema into a BLOB.
   *
   * @param	object			valid java schema name
   * @param     result                  BLOB object   
   * @short	get CLASS content for a java schema object
   * @exception java.sql.SQLException

   */
  public static void exportClass(String object, 
                                 oracle.sql.BLOB result)
                  throws java.sql.SQLException, java.io.IOException {
    ClassHandle dd = Handle.lookupClass(object, Schema.currentSchema());
    copy(dd,result);
  }

   /**
    * This writes the content for a Java resource schema object in the
    * specified schema into a BLOB.
    *
    * @param     object                  valid java schema name
    * @param	javaSchema		valid java schema name
    * @param     result                  BLOB object   
    * @short	get content for a java resource schema object
    * @exception java.sql.SQLException
   */
   public static void exportResource(String object,
                                  String javaSchema,
			          oracle.sql.BLOB result)
                throws java.sql.SQLException, java.io.IOException {
    ResourceHandle dd = Handle.lookupResource(object, Schema.lookup(javaSchema));
    copy(dd,result);

   }


   /**
    * This writes the content for a Java resource schema object in the
    * current default schema into a BLOB.
    *
    * @param	object			valid java schema name
    * @param     result                  BLOB object   
    * @short	get content for a java resource schema object
    * @exception java.sql.SQLException
    */
   public static void exportResource(String object,
                                  oracle.sql.BLOB result)
                  throws java.sql.SQLException, java.io.IOException {
    ResourceHandle dd = Handle.lookupResource(object, Schema.currentSchema());
    copy(dd,result);
   }


   /**
    * This writes the content for a Java resource schema object in the
    * specified schema into a CLOB, decoding it with the default encoding.
    *
    * @param     object                  valid java schema name
    * @param	javaSchema		valid java schema name
    * @param     result                  CLOB object   
    * @short	get content for a java resource schema object
    * @exception java.sql.SQLException
    */
   public static void exportResource(String object,
                                  String javaSchema,
				  oracle.sql.CLOB result)
                throws java.sql.SQLException, java.io.IOException {
    ResourceHandle dd = Handle.lookupResource(object, Schema.lookup(javaSchema));
    // The null encoding makes copy fall back to the platform default charset, so the CLOB text can
    // differ between hosts with different defaults.
    copy(dd,(String)null,result);

   }



   /**
    * This writes the content for a Java resource schema object in the
    * current default schema into a CLOB, decoding it with the default
    * encoding.
    *
    * @param	object			valid java schema name
    * @param     result                  CLOB object   
    * @short	get content for a java resource schema object
    * @exception java.sql.SQLException
    */
   public static void exportResource(String object,
                                  oracle.sql.CLOB result)
                  throws java.sql.SQLException, java.io.IOException {
     ResourceHandle dd = Handle.lookupResource(object, Schema.currentSchema());
     copy(dd,(String)null,result);
  }



     // A null encoding means the platform default encoding.
     static void copy(Handle dd, String enc,  oracle.sql.CLOB result)
                throws java.io.IOException, java.sql.SQLException {
        // A failed lookup yields a null handle; it is reported as an SQLException rather than a
        // NullPointerException further down.
        if ( dd == null )
                        throw new java.sql.SQLException ("no such java schema object");

               java.io.InputStream in = dd.inputStream();

                 // This is needed to ensure fast file input!
               in = new java.io.BufferedInputStream(in);

               java.io.Reader r;
               // A null enc selects the platform default charset; a non-null unknown name throws
               // UnsupportedEncodingException before anything is written.
               if (enc==null)
                   r = new java.io.InputStreamReader (in);
               else
                    r = new java.io.InputStreamReader (in, enc);
                   
               // The writer is closed by copy(Reader, Writer) once the whole stream has been
               // copied; the reader, and with it the input, is closed afterwards.
               java.io.Writer w = result.getCharacterOutputStream();
               copy(r, w);
               r.close();
     }

     static void copy(Handle dd, oracle.sql.BLOB result)
		throws java.io.IOException, java.sql.SQLException {
        // Same missing-object check as the CLOB variant, so both report a failed lookup the same
        // way.
        if ( dd == null )
			throw new java.sql.SQLException ("no such java schema object");

       java.io.InputStream in = dd.inputStream();
       java.io.OutputStream w = result.getBinaryOutputStream();
       // Bytes are copied raw with no decoding; the output stream is closed when copying ends.
       copy(in, w);
       in.close();
     }

     // Copies everything and closes the output.
     static void copy(java.io.InputStream in, java.io.OutputStream out)
		throws java.io.IOException {
       byte[] b = new byte[8192];
	
       // The loop stops on -1 and also on a read of 0 bytes, so a stream that returns 0 before its
       // end is cut short there.
       for (int n = in.read(b); n > 0; n = in.read(b))
		out.write(b, 0, n);
       // Closing the output flushes it into the LOB; if a read or write throws first, the output
       // is left open.
       out.close();
     }

     // Copies everything and closes the output.
     static void copy(java.io.Reader in, java.io.Writer out)
		throws java.io.IOException {
       char[] b = new char[8192];
	
       // As with the byte copy, the loop ends on -1 or on a zero-length read.
       for (int n = in.read(b); n > 0; n = in.read(b))
		out.write(b, 0, n);
       out.close();
     }

}
