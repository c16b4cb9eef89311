/*
 * Decides from the command line whether a compiled class file matches the copy recorded in a
 * database. run parses the arguments, opens a JDBC connection, and reads the class name out of the
 * file. It then reopens the file so fileIsDifferent can hash it with md5OfStream and look up the
 * stored hash under that name, printing TRUE when they differ or no row exists and FALSE when they
 * match. The conn field is set by run and must be in place before fileIsDifferent or loadFile is
 * called; loadFile streams a file into the database through a begin, append and end sequence of
 * stored-procedure calls.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.zip.ZipEntry;

import md5.MD5InputStream;

import oracle.jdbc.driver.OracleConnection;
import oracle.jdbc.driver.OraclePreparedStatement;

/**
 * Implementation class for the classes-are-different utility.
 * 
 * Queries a database to see whether a named .class file differs from
 * the class of the same name recorded in the database's MD5 table,
 * printing TRUE or FALSE.
 */
class IsClassDifferentImpl
{
  /* The MD5 hash of the file named on the command line. */
  byte[] md5;

  /* The remaining fields hold the connection and the values
     given by the command-line arguments. */

  Connection conn;

  /**
   * Path of the class file to check, set by run from the last argument that starts with neither @
   * nor -P; it stays null if there is none.
   */
  String filename;
  /**
   * Default login used when no -P argument is given, written as user and password joined by a
   * slash, the form the thin URL built in run expects.
   */
  String username_password = "internal/oracle";
  /**
   * Default database suffix, kept with its leading @ because run appends it straight after the
   * login in the URL.
   */
  String database = "@localhost:1521:orcl";

  // Methods

  String classNameFrom(String name)
  {
    // Drops everything from the last ".class" on and turns both dots and backslashes into slashes,
    // so "pkg.Foo.class" becomes "pkg/Foo"; a name with no ".class" makes lastIndexOf return -1
    // and substring throw.
    return name.substring(0, name.lastIndexOf(".class"))
                 // Change dots to slashes
                .replace('.', '/') 
                 // Change backslashes to slashes
                .replace('\\', '/');   
  }

  /*
   * Return true if the md5 checksum of the supplied File already loaded
   * into the database is different to the supplied InputStream, 
   * false if the file is the same.
   */
  boolean fileIsDifferent(String fileName, InputStream file)
    throws SQLException
  {

    // Stays true when the lookup finds no row, so a class missing from the table counts as
    // different.
    boolean result = true;
    // Hashes the whole stream first, leaving it at its end, and keeps the digest in the md5 field
    // as well as using it below.
    md5 = md5OfStream(file);
    PreparedStatement stmt = conn.prepareStatement
      ("SELECT MD5 FROM JAVA$CLASS$MD5$TABLE WHERE NAME = ?");
    // The name is bound as a parameter and must match NAME exactly, which is why run passes the
    // slash-separated class name.
    stmt.setString(1, fileName);
    ResultSet rs = stmt.executeQuery();
    // Only the first matching row is compared.
    if (rs.next())
      result = ! md5IsEqual(rs.getBytes(1), md5);
    stmt.close();
    return result;
  }


  /*
   * Return true if this ZipEntry is a ".class" file, false
   * otherwise.
   */
  boolean isClassEntry(ZipEntry entry)
  {
    return entry.getName().endsWith(".class");
  }


  /*
   * Load the supplied stream into the database under the
   * supplied name, using the loadlobs package.
   */
  void loadFile(String fileName, InputStream file)
    throws SQLException, IOException
  {

    // Each read fills at most 4096 bytes; the whole buffer is bound on every call, with byte_count
    // passed alongside it as the number of bytes actually read.
    byte[] buf = new byte[4096];

    msg("loading file " + fileName);

    // Initialise the loadlobs package to load the current
    // file into the database
    CallableStatement cs = 
      conn.prepareCall("begin ? := loadlobs.beginload( ? ); end;");
    // A non-null VARCHAR result is printed to standard output, and the load goes on either way.
    cs.registerOutParameter(1, java.sql.Types.VARCHAR);
    cs.setString(2, fileName);
    cs.execute();
    String err = cs.getString(1);
    if ( !cs.wasNull() ) {
      System.out.println(err);
    }
    cs.close();
    ((OracleConnection)conn).setDefaultExecuteBatch(100);
    // Oracle update batching was set to 100 just before this prepareCall, which must come first
    // because that default applies to statements created afterwards; each execute below is queued
    // and sent in groups of 100 instead of one round trip per piece.
    cs = conn.prepareCall("begin loadlobs.appendpiece(?, ?); end;");
    int loop_count = 0;
    for (;;) {
      long byte_count = file.read(buf, 0, buf.length);
      // read returns -1 at end of stream, and a zero-length read also ends the loop.
      if (1 > byte_count)
	break;
      cs.setBytes(1, buf);
      cs.setLong(2, byte_count);
      cs.execute();
      loop_count = loop_count + 1;
    }
    ((OraclePreparedStatement)cs).sendBatch();
    // The pieces still queued by batching, fewer than 100, are sent just before this close, so
    // endload runs only after every piece has reached the server.
    cs.close();
    // End the load operation.
    cs = conn.prepareCall("begin ? := loadlobs.endload( ? ); end;");
    cs.registerOutParameter(1, java.sql.Types.VARCHAR);
    cs.setString(2, fileName);
    cs.execute();
    err = cs.getString(1);
    if ( !cs.wasNull() ) {
      System.out.println(err);
    }
    cs.close();
  }


  /*
   * Return true if the supplied MD5 hashes have the same value,
   * false otherwise.
   */
  boolean md5IsEqual(byte[] first, byte[] second)
  {
    // Compares exactly 16 bytes, the length of an MD5 digest; a shorter array throws
    // ArrayIndexOutOfBoundsException, and longer arrays are compared only on their first 16 bytes.
    for (int i = 0; i < 16; i++)
      if (first[i] != second[i])
 	return false;
    return true;
  }


  /*
   * Return the MD5 checksum of the stream passed in.
   */
  byte[] md5OfStream(InputStream in)
  {
    // Every byte read through MD5InputStream goes into the digest, so the loop just reads one byte
    // at a time until read returns -1.
    MD5InputStream md5in = new MD5InputStream(in);
    for (int ch = 1; ch >= 0;)
      try
	{
	  ch = md5in.read();
	}
      catch (IOException e)
	{
	  // An IOException ends the loop as if the stream had ended, so the hash then covers only the
	  // bytes read before the failure.
	  ch = -1;
	}
    return md5in.hash();
  }

  /*
   * Print the msg to standard error as a diagnostic.
   */
  void msg(String msg) {
    System.err.println(msg);
  }


  /**
   * The main entry point.
   * 
   * Arguments starting with "@" name the database, arguments starting
   * with "-P" give username/password, any other argument is the
   * .class file to check.
   */
  public void run(String[] args)
    throws java.sql.SQLException, ClassNotFoundException, IOException
  {
    // Loading the driver class registers it with DriverManager before getConnection is called.
    Class.forName("oracle.jdbc.driver.OracleDriver");

    // CAPACITY is the initial size of the vector, INCREMENT the
    // amount by which it grows when enlarged.
    final int CAPACITY = 20;
    final int INCREMENT = 10;
    Vector arguments = new Vector(CAPACITY, INCREMENT);

    // Later arguments override earlier ones of the same kind, so with two file names only the last
    // is checked.
    for (int i = 0; i < args.length; i++)
      {
	// The @ is kept in database because it separates the login from the address in the thin URL.
	if (args[i].startsWith("@"))
	  database = args[i];

	else if (args[i].startsWith("-P"))
	  username_password = args[i].substring(2);

	// Otherwise it's the file name.
	else
	  filename = args[i];
      }
    msg("Parsed command-line arguments:");
    msg("database = '" + database + "'");
    // Don't echo the password
    int slash = username_password.indexOf('/');
    String shownUser = slash < 0 ? username_password
      : username_password.substring(0, slash) + "/*****";
    msg("username/password = '" + shownUser + "'");
    msg("file:" + filename);

    // Set up a logged-in database connection
    //
    // Beware that this log-in does not do operating system authentication. 
    conn = DriverManager.getConnection
      ("jdbc:oracle:thin:" + username_password + database);
    try {
    // With auto-commit off, work on this connection is committed only by the commit at the end of
    // run.
    conn.setAutoCommit(false);

    FileInputStream file = new FileInputStream(filename);
    try {

      // Read the class name from the class file, then reopen the
      // file to compute its MD5.
      String className = new ClassFileReader(filename, file)
	.fullyQualifiedClassName().replace('.', '/');
      // ClassFileReader has consumed the stream, so the file is closed and opened again to hash it
      // from the first byte.
      file.close();
      file = new FileInputStream(filename);

      if (fileIsDifferent(className, file))
	{
	  System.out.println("TRUE");
	}
      else
	System.out.println("FALSE");
    }
      catch (SQLException e)
	{
	  // SQL and class-file failures are printed as stack traces and neither TRUE nor FALSE is
	  // written; run still commits and closes the connection afterwards.
	  e.printStackTrace();
        }
      catch (ToolsException e)
	{
	e.printStackTrace();
	}
      finally
	{
	  // file always refers to the most recently opened stream, so this closes the second one once
	  // the reopen has happened.
	  if (null != file)
	    file.close();
	}

    conn.commit();
    } finally {
      conn.close();
    }
  }

}
