/*
 * Registers classes in a schema to be run when the database server starts or shuts down. Each
 * registration is stored as one row of (owner number, class name) in one of two persistent tables,
 * written through the server's default JDBC connection. The four registration methods look up the
 * schema, delete or replace the matching row, and commit. serverStartup and serverShutdown go
 * through the singleton to read a whole table, resolve each class name in its stored schema, and
 * then call a no-argument aurora_startup or aurora_shutdown method on each class by reflection.
 * Failures are reported on the console rather than thrown to the caller.
 */
package oracle.aurora.rdbms;

import oracle.jdbc.driver.OracleDriver;

/**
 * Provides support for classes whose methods should be executed at server startup and server shutdown.
 * Classes are implicitly resolved relative to the user received in the {@link #notify_at_shutdown} or {@link #notify_at_startup} call.
 */
public class Server {
    /**
     * Singleton.  All real work is done through interface to RDBMS default connection.
     */
    public static final Server SINGLETON = new Server();

    /**
     * Names of persistent tables holding names of startup and shutdown classes and their owners.
     */
    private static final String STARTUP_CLASSES_TABLE_NAME = "aurora$startup$classes$";
    private static final String SHUTDOWN_CLASSES_TABLE_NAME = "aurora$shutdown$classes$";

    /**
     * Constructor, does nothing.  To enforce the singleton pattern.
     */
    private Server () {
    }

  

    /**
     * Closes a result set. A null result set is ignored, and any SQLException is swallowed so that
     * cleanup in a finally block never throws an exception of its own.
     */
    private static void close (java.sql.ResultSet rs) {
	if (rs == null) return;
        try { rs.close (); } 
	catch (java.sql.SQLException e) { }
    }

    /**
     * Closes a statement the same way, ignoring null and swallowing SQLException.
     */
    private static void close (java.sql.Statement stmt) {
	if (stmt == null) return;
        try { stmt.close (); }
	catch (java.sql.SQLException e) { }
    }

	/**
     * Add a class to the list of those whose static method 
     * <code>aurora_shutdown()</code> will be executed at server 
     * shutdown time.
     * <p> For security reasons, static method 
     * <code>aurora_shutdown()</code> should be declared with proper 
     * granted privileges, such as <code>public</code>.
     * <br> Otherwise, the method will not be executed at server 
     * shutdown time.
     * <p> If an exception occurs in the method 
     * <code>aurora_shutdown()</code> during server shutdown time, 
     * server will ignore the exception, and continue to execute the 
     * code for server shutdown.
     * <br> If a method with the signature 
     * <code>aurora_shutdown()</code> does not exist in class 
     * <code>classname</code>, a warning message will be shown at 
     * server shutdown time, and the error will be ignored.
     * <p>
     * @param user       The user (schema) in which to resolve the class 
     *                   name.
     * @param classname  The name of the class to resolve.
     *                   The class is explicitly resolved relative to 
     *                   <code>user</code>.
     */
    public static void notify_at_shutdown (String user, String classname) {
	// The statement is declared outside the try so the finally block can close whichever statement
	// is still open when control leaves.
	java.sql.PreparedStatement stmt = null;
        // The user name is upper-cased before lookup, so "app" and "APP" resolve to the same
        // schema.
        user = user.toUpperCase();
        Schema schema = Schema.lookup(user);
        // A missing schema is thrown as an unchecked exception before any database work. SQL
        // failures further down are only logged.
        if (schema==null) 
              throw new IllegalStateException ("The schema " + user + " does not exist");
	System.out.println("Starting up the server");
        try {
            java.sql.Connection con = new OracleDriver().defaultConnection();
	    // Deleting any existing row for this pair first means that registering the same class
	    // twice still leaves exactly one row, so the class runs once at shutdown.
	    stmt = con.prepareStatement ("delete from " + SHUTDOWN_CLASSES_TABLE_NAME + " where schema = :1 and classname = :2");
	    // The schema is stored by owner number rather than by name; shutdown() maps the number
	    // back to a Schema with Schema.lookup(int).
	    stmt.setInt (1, schema.ownerNumber());
	    stmt.setString (2, classname);
	    stmt.execute();
	    // The delete statement is closed here, before stmt is reassigned, because the finally
	    // block can only reach the insert statement.
	    close (stmt);
            stmt = con.prepareStatement ("insert into " + SHUTDOWN_CLASSES_TABLE_NAME + " (schema, classname)  " +
					 "values (:1, :2)");
	    stmt.setInt (1, schema.ownerNumber());
	    stmt.setString (2, classname);
	    stmt.execute();
            // The commit makes the delete and insert durable. If either statement throws, control
            // skips the commit and only the error is logged.
            con.commit();
        } 
	catch (java.sql.SQLException e) { 
            System.out.println ("SQLException while setting shutdown classname and user schema");
            e.printStackTrace();
            return;
        }
	finally {
	    close (stmt);
	}
    }

    /**
     * Add a class to the list of those whose static method 
     * <code>aurora_startup()</code> will be executed at server 
     * startup time.
     * <p> For security reasons, static method 
     * <code>aurora_startup()</code> should be declared with proper 
     * granted privileges, such as <code>public</code>.
     * <br> Otherwise, the method will not be executed at server 
     * startup time.
     * <p> If an exception occurs in the method 
     * <code>aurora_startup()</code> during server startup time, 
     * server will ignore the exception, and continue to execute the 
     * code for server startup.
     * <br> If a method with the signature 
     * <code>aurora_startup()</code> does not exist in class 
     * <code>classname</code>, a warning message will be shown at 
     * server startup time, and the error will be ignored.
     * <p>
     * @param user       The user (schema) in which to resolve the class 
     *                   name.
     * @param classname  The name of the class to resolve.
     *                   The class is explicitly resolved relative to 
     *                   <code>user</code>.
     */
    public static void notify_at_startup (String user, String classname) { 	
	// Follows the same steps as notify_at_shutdown, but writes to the startup table.
	java.sql.PreparedStatement stmt = null;
        user = user.toUpperCase();
        Schema schema = Schema.lookup(user);
        if (schema==null) 
              throw new IllegalStateException ("The schema " + user + " does not exist");
	System.out.println("Starting up the server");
        try {
            java.sql.Connection con = new OracleDriver().defaultConnection();
	    // Delete-then-insert keeps exactly one startup row for a class, even when it is registered
	    // again.
	    stmt = con.prepareStatement ("delete from " + STARTUP_CLASSES_TABLE_NAME + " where schema = :1 and classname = :2");
	    stmt.setInt (1, schema.ownerNumber());
	    stmt.setString (2, classname);
	    stmt.execute();
	    close (stmt);
            stmt = con.prepareStatement ("insert into " + STARTUP_CLASSES_TABLE_NAME + " (schema, classname)  " +
					 "values (:1, :2)");
	    stmt.setInt (1, schema.ownerNumber());
	    stmt.setString (2, classname);
	    stmt.execute();
            con.commit();
        } 
	catch (java.sql.SQLException e) {
            System.out.println ("SQLException while setting startup classname and user schema");
            e.printStackTrace();
            return;
        }
	finally {
	    close (stmt);
	}
    }

    /**
     * Remove a class from the list of those whose static method 
     * <code>aurora_shutdown()</code> will be executed at server 
     * shutdown time.
     * <p>
     * @param user       The user (schema) in which to resolve the class 
     *                   name.
     * @param classname  The name of the class to resolve.
     *                   The class is explicitly resolved relative to 
     *                   <code>user</code>.
     */
    public static void remove_from_shutdown (String user, String classname) { 	
	java.sql.PreparedStatement stmt = null;
	user = user.toUpperCase();
        Schema schema = Schema.lookup(user);
        if (schema==null) 
              throw new IllegalStateException ("The schema " + user + " does not exist");
	System.out.println("Starting up the server");
        try {
            java.sql.Connection con = new OracleDriver().defaultConnection();
	    // Removing a pair that was never registered deletes zero rows and still commits; this is
	    // not treated as an error.
	    stmt = con.prepareStatement ("delete from " + SHUTDOWN_CLASSES_TABLE_NAME +
					 " where schema = :1" +
					 " and classname = :2");
	    stmt.setInt (1, schema.ownerNumber());
	    stmt.setString (2, classname);
	    stmt.execute();
            con.commit();
        } 
	catch (java.sql.SQLException e) { 
            System.out.println ("SQLException while removing shutdown classname and user schema");
            e.printStackTrace();
            return;
        }
	finally {
	    close (stmt);
	}
    }

   /**
     * Remove a class from the list of those whose static method 
     * <code>aurora_startup()</code> will be executed at server 
     * startup time.
     * <p>
     * @param user       The user (schema) in which to resolve the class 
     *                   name.
     * @param classname  The name of the class to resolve.
     *                   The class is explicitly resolved relative to 
     *                   <code>user</code>.
     */
    public static void remove_from_startup (String user, String classname) { 
	java.sql.PreparedStatement stmt = null;
	user = user.toUpperCase();
        Schema schema = Schema.lookup(user);
        if (schema==null) 
              throw new IllegalStateException ("The schema " + user + " does not exist");
	System.out.println("Starting up the server");
        try {
            java.sql.Connection con = new OracleDriver().defaultConnection();
	    // As in remove_from_shutdown, a missing row is not an error; the delete simply affects
	    // nothing.
	    stmt = con.prepareStatement ("delete from " + STARTUP_CLASSES_TABLE_NAME + " where schema = :1 "
					 + "and classname = :2");
	    stmt.setInt (1, schema.ownerNumber());
	    stmt.setString (2, classname);
	    stmt.execute();
            con.commit();
        } 
	catch (java.sql.SQLException e) {
            System.out.println ("SQLException while setting startup classname and user schema");
            e.printStackTrace();
            return;
        }
	finally {
	    close (stmt);
	}
    }

    /**
     * Runs the configured shutdown classes.
     */
    public static void serverShutdown () {
	// Delegates to the singleton's private shutdown pass. The instance holds no state of its own.
	SINGLETON.shutdown ();
    }

    /**
     * Runs the configured startup classes.
     */
    public static void serverStartup () {
	// Delegates to the singleton's private startup pass.
	SINGLETON.startup ();
    }

    /**
     * Invokes aurora_shutdown() on every configured shutdown class.
     */
    private void shutdown () {
	java.sql.PreparedStatement stmt = null;
	java.sql.ResultSet rs = null;
	// Classes are collected first and invoked only after the query finishes and the statement is
	// closed, so user code never runs while the result set is open.
	java.util.Vector classes = new java.util.Vector();

	try {
	    java.sql.Connection con = new OracleDriver().defaultConnection();
	    stmt = con.prepareStatement ("select schema, classname from " + SHUTDOWN_CLASSES_TABLE_NAME);
	    stmt.execute();
            rs = stmt.getResultSet ();
            while (rs.next ()) {
		// The stored owner number is mapped back to a Schema. The class name is then resolved in
		// that schema, not in the caller's schema.
		Schema schema = Schema.lookup (rs.getInt (1));
		String classname = rs.getString (2);

		try { 
		    // A class that cannot be resolved is reported and skipped, and the remaining rows are
		    // still processed.
		    java.lang.Class shutdownClass = DbmsJava.classForNameAndSchema (classname, schema);
		    classes.addElement (shutdownClass);
		}
		catch (java.lang.ClassNotFoundException e) {
		    System.out.println ("Configured shutdown class: " + 
		                        e.getMessage () + ":" + 
					e.getClass ().getName ());

		}
	    }
        }
	catch (java.sql.SQLException e) { 
            // A query failure is logged but does not end the method. Any classes resolved before
            // the failure are still invoked below.
            System.out.println ("SQLException while retrieving shutdown class names and schemas");
            e.printStackTrace();
        }
	finally {
	    close (stmt);
	    close (rs);
	}

	// Each class is handled on its own. Any of the caught reflection failures is reported on
	// standard error, and the loop moves on, so one bad class does not stop the rest.
	java.util.Enumeration theClasses = classes.elements ();
	while (theClasses.hasMoreElements ()) {
	    java.lang.Class theClass = (java.lang.Class)theClasses.nextElement ();

	    try {
		// getDeclaredMethod with an empty parameter array finds only a parameterless method
		// declared in the class itself, not one inherited from a superclass.
		java.lang.reflect.Method aurora_shutdown = theClass.getDeclaredMethod ("aurora_shutdown", new java.lang.Class [] {});
		// The Class object is passed as the receiver. For a static method, invoke ignores the
		// receiver, so any value would work here.
		aurora_shutdown.invoke (theClass, new Object [] {});
	    }
	    catch (java.lang.NoSuchMethodException e) {
		System.err.println ("Warning: The required static method aurora_shutdown() does not exist in class " + theClass);
	    }
	    catch (java.lang.IllegalArgumentException e) {
		System.err.println ("Warning: The required static method aurora_shutdown() is not declared correctly in class " + theClass);
	    }
	    catch (java.lang.reflect.InvocationTargetException e) {
		System.err.println ("Warning: An error occured during invocation of aurora_shutdown() in " + theClass);
		// InvocationTargetException wraps whatever aurora_shutdown threw. Printing the target's
		// stack trace shows the user method's own error instead of the reflection wrapper.
		e.getTargetException ().printStackTrace ();
	    }
	    catch (java.lang.IllegalAccessException e) {
		System.err.println ("Warning: The method aurora_shutdown() is not declared public in class " + theClass);
	    }
	}
    }

    /**
     * Invokes aurora_startup() on every configured startup class.
     */
    private void startup () {
	// Runs the same two passes as shutdown(): it reads and resolves every row of the startup
	// table, then invokes aurora_startup on each resolved class, reporting each failure and
	// carrying on.
	java.sql.PreparedStatement stmt = null;
	java.sql.ResultSet rs = null;
	java.util.Vector classes = new java.util.Vector();

	try {
	    java.sql.Connection con = new OracleDriver().defaultConnection();
	    stmt = con.prepareStatement ("select schema, classname from " + STARTUP_CLASSES_TABLE_NAME);
	    stmt.execute();
            rs = stmt.getResultSet ();
            while (rs.next ()) {
		Schema schema = Schema.lookup (rs.getInt (1));
		String classname = rs.getString (2);

		try { 
		    java.lang.Class startupClass = DbmsJava.classForNameAndSchema (classname, schema);
		    classes.addElement (startupClass);
		}
		catch (java.lang.ClassNotFoundException e) {
		    System.out.println ("Configured startup class: " + 
		                        e.getMessage () + ":" + 
					e.getClass ().getName ());

		}
	    }
        }
	catch (java.sql.SQLException e) { 
            System.out.println ("SQLException while retrieving startup class names and schemas");
            e.printStackTrace();
        }
	finally {
	    close (stmt);
	    close (rs);
	}

	java.util.Enumeration theClasses = classes.elements ();
	while (theClasses.hasMoreElements ()) {
	    java.lang.Class theClass = (java.lang.Class)theClasses.nextElement ();

	    try {
		java.lang.reflect.Method aurora_startup = theClass.getDeclaredMethod ("aurora_startup", new java.lang.Class [] {});
		aurora_startup.invoke (theClass, new Object [] {});
	    }
	    catch (java.lang.NoSuchMethodException e) {
		System.err.println ("Warning: The required static method aurora_startup() does not exist in class " + theClass);
	    }
	    catch (java.lang.IllegalArgumentException e) {
		System.err.println ("Warning: The required static method aurora_startup() is not declared correctly in class " + theClass);
	    }
	    catch (java.lang.reflect.InvocationTargetException e) {
		System.err.println ("Warning: An error occured during invocation of aurora_startup() in " + theClass);
		// Prints the exception thrown inside aurora_startup, not the reflection wrapper around it.
		e.getTargetException ().printStackTrace ();
	    }
	    catch (java.lang.IllegalAccessException e) {
		System.err.println ("Warning: The method aurora_startup() is not declared public in class " + theClass);
	    }
	}
    }
}
