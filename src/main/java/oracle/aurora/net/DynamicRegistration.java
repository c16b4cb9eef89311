/*
 * Registers network endpoints through native code and records them in two database tables.
 * AURORA$CURRENT$DYN$REG holds the endpoints bound now together with their native handles, and
 * AURORA$DYN$REG holds persistent entries. registerEp binds through regEp, which maps the
 * presentation name to an index, calls the native registerEp_, checks the endpoint status and
 * inserts the current row. aurora_startup clears the current table and binds every persistent row
 * again, while aurora_shutdown unregisters every current handle and clears the table. Lookups by
 * host, port and presentation read the handle from the current table before calling the native
 * status or unregister methods, and most database failures are printed rather than thrown.
 */
package oracle.aurora.net;

import java.net.BindException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;

import oracle.jdbc.driver.OracleDriver;
import oracle.jdbc.driver.OraclePreparedStatement;

public final class DynamicRegistration
{
	// native registration area flags
	public static final int DR_USE_SSL    =0x0001;  // use SSL for these connections 
	public static final int DR_USE_NS     =0x0002;
	public static final int DR_USE_ASYNC  =0x0004;  // register as async endpoint
	private static final String endpointTable = "AURORA$DYN$REG";
	private static final String currentEndpointTable = "AURORA$CURRENT$DYN$REG";
	/**
	 * Turns on the trace prints in registration, startup and shutdown.
	 */
	public static boolean _debug = false;
  
  /**
   * Bind variables :1 to :6 are filled by position in regEp: address, port, listener, native
   * handle, presentation name and options.
   */
  private final static String addToCurrentDynTable = "INSERT INTO AURORA$CURRENT$DYN$REG " +
                   "(INET_ADDRESS, PORT, LISTENER, HANDLE, PRESENTATION, OPTIONS) values " + 
                   "(:1, :2, :3, :4, :5, :6)" ;
         
  /**
   * Persistent rows store no handle; aurora_startup binds each row anew and gets a fresh handle
   * from regEp.
   */
  private final static String addToDynTable = "INSERT INTO AURORA$DYN$REG " +
                   "(INET_ADDRESS, PORT, LISTENER, PRESENTATION, OPTIONS) values " + 
                   "(:1, :2, :3, :4, :5)" ;

  /**
   * The column order here is relied on by aurora_startup, which reads host, port, listener,
   * presentation and options by index 1 to 5.
   */
  private final static String SELECT_STATEMENT = 
                   "SELECT INET_ADDRESS, PORT, LISTENER, PRESENTATION, OPTIONS " + 
                   "FROM AURORA$DYN$REG";
  
  private final static String getHandleOptionsStatement =					
                   "select handle, options from AURORA$CURRENT$DYN$REG " +
                   "where inet_address = :1 and port = :2 and " +
                   " presentation = :3" ;

  private final static String getDeleteStatement =					
                   "delete from AURORA$DYN$REG " + 
                   "where inet_Address = :1 and port = :2 and " +
                   " presentation = :3" ;
  
  private final static String getHandleStatement =					
                   "select handle from AURORA$CURRENT$DYN$REG " +
                   "where inet_address = :1 and port = :2 and " +
                   " presentation = :3" ;

  /**
   * Binds the endpoint first and records it in the persistent table only afterwards, so a
   * BindException or UnknownHostException from the bind leaves no persistent row.
   */
  public static void registerEp(String host, short port,
					String presentation, String listener, int options, int persistent) 
					throws UnknownHostException, SQLException, BindException
	{
    DynamicRegistration dr = new DynamicRegistration();
	
	dr.regEp(host, port, presentation, listener, options);
	
	java.sql.Connection con;
	java.sql.PreparedStatement stmt;

	// Any value other than 1 registers the endpoint for the current run only.
	if (persistent == 1)
	{
		con = getConnection();

         stmt = con.prepareStatement(addToDynTable);
		stmt.setString(1, host);
		stmt.setInt(2, port);
		stmt.setString(3, listener);
		stmt.setString(4, presentation);
		stmt.setInt(5, options);
         
		try
		{
         stmt.execute();
         con.commit();
		}
		catch (java.sql.SQLException e)
		{
			// The statement is closed before the insert failure is rethrown to the caller; a
			// failure of the later close is only printed.
			stmt.close();
			throw e;
		}
		try
		{
         	stmt.close();
		}
		catch (java.sql.SQLException e)
		{
			System.out.println("Registration failed with " + e.getMessage()); 
		}
    } 
  } // registerEp 	
  
  /**
   * Passes the textual IP address on; an UnknownHostException is printed, not thrown.
   */
  public static void registerEp(java.net.InetAddress host, short port,
					String presentation, String listener, int options, int persistent) 
					throws SQLException, BindException
  {// first look up the host address
  	try
	{
  		registerEp(host.getHostAddress(), port, presentation, listener, options, persistent);
	} 
	catch (UnknownHostException e)
	{System.out.println("Unknown host specified");}
  } // registerEp 	
  
  /**
   * Bind errors propagate as BindException or UnknownHostException; an SQLException from the
   * insert is printed, and the handle obtained from the bind is still returned.
   */
  private int regEp(String hostIPAddress, short port,
					String presentation, String listener, int options)
					throws UnknownHostException,  BindException
  {
    int epHandle = -1;
	
	try 
    { 
      if (_debug) System.out.println("In regEp ..., before, pres = " +presentation +", host = " 
				+hostIPAddress + ",  port = " +port  + ", listener = "+ listener+ ", options = " +options);  
      // presentationIndexOf maps the presentation name to the numeric code passed to the native
      // bind.
      int pi = Presentation.presentationIndexOf(presentation);
      if (_debug) System.out.println("In regEp ..., after, pi = " +pi);
	  epHandle = regEp (hostIPAddress, port, pi, listener, options);

	  java.sql.Connection con = getConnection();

      // now, add the registration to the endpoint table
	  java.sql.PreparedStatement stmt = con.prepareStatement(addToCurrentDynTable);
	  stmt.setString(1, hostIPAddress);
	  stmt.setInt(2, port);
	  stmt.setString(3, listener);
	  stmt.setInt(4, epHandle);
	  stmt.setString(5, presentation);
	  stmt.setInt(6, options);
      stmt.execute();  
      con.commit();
      stmt.close();
      
    }
	catch (java.sql.SQLException e)
	{
		System.out.println("Registration failed with "+ e.getMessage()); 
	}
	return epHandle;
  } // regEp(..)
  
  private int regEp(String hostIPAddress, short port,
					int pi, String listener, int options)
					throws UnknownHostException, BindException 
  {
    int handle = -1;
    InetAddress address;
    SecurityManager security;

    // Resolving the address may throw UnknownHostException before any native call is made.
    address = InetAddress.getByName(hostIPAddress);

    security = System.getSecurityManager();
	                                                                                                               
    // With a security manager installed, checkAccept must allow accepting from this address and
    // port, or its SecurityException stops the bind.
    if (security != null)
    	security.checkAccept( address.getHostAddress() , port );

	// register the endpoint
    handle = registerEp_( address, port, pi, listener, options );
    if (_debug) System.out.println("handle = "+handle); 
    // The native call returns -1 when the bind failed.
    if (handle == -1)
		throw new BindException( "Unable to bind endpoint <"
						+ hostIPAddress + "," + port + ">" );
	else 
	{
		int status = getEndpointStatus(handle);
		if (_debug) System.out.println("Status is = "+status);
		if (status != 0 ) // any non-zero status means the endpoint is not usable
		{
			// An endpoint that was bound but has a non-zero status is unregistered again before
			// the exception is thrown.
			unregisterEp_(handle, options);
			throw new BindException( "Unable to bind endpoint, status "
							+"= "+status+"<" + hostIPAddress + "," + port + ">" );
		}
	}

    return handle;
  }  // regEp( ,...)
  
  /**
   * Returns 0 when the native unregister succeeds and -1 otherwise, including when no row matches
   * or an exception is printed. The current-table row is deleted even when the native call reports
   * failure, and only the first matching row is used.
   */
  public static int unregisterEndpoint(String host, short port,
					String pres)
  {
  	boolean status = false;
  	try 
	{  
    	java.sql.Connection con = getConnection();

      // look up the endpoint in the current dynamic table
		OraclePreparedStatement stmt = (OraclePreparedStatement) con.prepareStatement(getHandleOptionsStatement);

		stmt.setString(1, host);
		stmt.setInt(2, port);
		stmt.setString(3, pres);
		stmt.execute();  // run the query
	    java.sql.ResultSet rs = ((oracle.jdbc.driver.OracleStatement)stmt).getResultSet();
		if (rs.next())
		{
    		// unregister the endpoint
			int handle = rs.getInt(1);
			int options = rs.getInt(2);
			status = (new DynamicRegistration()).unregisterEndpoint(handle, options);
			if (!status)
				System.out.println("Unregistering endpoint failed");
			stmt.close();
			stmt = (OraclePreparedStatement) con.prepareStatement("delete from AURORA$CURRENT$DYN$REG "
			+ "where handle = :1");
			stmt.setInt(1, handle);
			stmt.execute();
   			con.commit();
		}
        stmt.close();  // close the cursor, if any, clear the query, etc.
	} 
	catch (Exception e)
	{
		System.out.println(e.getMessage());
	}
	if (status)
    	return 0;
	else
	    return -1;	 
  } // unregister
      
  /**
   * Removes only the persistent row; an endpoint bound now stays registered and keeps its
   * current-table row.
   */
  public static void deleteEndpoint(String host, short port,
					String pres)
  {
  // delete the entry from the persistent table.
  	try 
	{  
    	java.sql.Connection con = getConnection();

         OraclePreparedStatement stmt = (OraclePreparedStatement) con.prepareStatement(getDeleteStatement);
         stmt.setString(1, host);
         stmt.setInt(2, port);
         stmt.setString(3, pres);
         stmt.execute();  // run the query
         con.commit();
         stmt.close();  // close the cursor, if any, clear the query, etc.
    }
    catch (Exception e)
    {
       System.out.println(e.getMessage());
    }
  } // deleteEndpoint 
      
  public boolean unregisterEndpoint(int ep, int options)
  {
    return unregisterEp_( ep, options);
  } // un-register fixed endpoint
  
  /**
   * Returns the native status of the matching endpoint, or -1 when no row matches or an exception
   * occurs; regEp treats 0 as usable.
   */
  public static int getEndpointStatus(String host, short port,
	   String presentation)
  {
    try 
	{  
    	java.sql.Connection con = getConnection();

      // select the entry from the current dynamic table
      OraclePreparedStatement stmt = (OraclePreparedStatement) con.prepareStatement(getHandleStatement);
      int status = -1;
		stmt.setString(1, host); 
		stmt.setInt(2, port);
		stmt.setString(3, presentation);
	    stmt.execute();  // run the query
        java.sql.ResultSet rs = ((oracle.jdbc.driver.OracleStatement)stmt).getResultSet();
		if (rs.next())
		{
			status = (new DynamicRegistration()).getEndpointStatus(rs.getInt(1));
    	}
		else
			System.out.println("There is currently no endpoint registered for this");
        stmt.close();  // close the cursor, if any, clear the query, etc.
        return status;
    }
    catch (Exception e)
    {
	   	System.out.println(e.getMessage());
		return -1;
    }
  } // getEndpointStatus(..)

   public int getEndpointStatus(int ep)
  {
    return getEpStatus_( ep );
  } // getEpStatus_


  /**
   * Clears every current row, then binds each persistent row again through regEp, which inserts a
   * fresh current row; a row that fails to bind is printed and skipped, so the remaining rows are
   * still registered.
   */
  public static void aurora_startup()
  {
  	if (_debug) System.out.println("In aurora_startup of DynamicRegistration");
  	try 
    {  
        java.sql.Connection con = getConnection();

	    // delete from the current dynamic table
	    java.sql.PreparedStatement stmt = con.prepareStatement("delete from AURORA$CURRENT$DYN$REG");
	    stmt.execute();
		con.commit();
		stmt.close();
		stmt = con.prepareStatement(SELECT_STATEMENT);
        stmt.execute();  // run the query
        java.sql.ResultSet rs = stmt.getResultSet();
        DynamicRegistration dr = new DynamicRegistration();
         // go over the result set and add the endpoints
         while (rs.next())
         {
        	// register the endpoint
		String host = rs.getString(1);
		// PORT is read as an int and narrowed to short to match the port parameter.
		short port = (short)rs.getInt(2);
		String listener = rs.getString(3);
		String pres = rs.getString(4);
		int options = rs.getInt(5);
		try 
		{
			dr.regEp(host, port, pres, listener, options);
		}
		catch (Exception e)
		{
			System.out.println("Unable to register the endpoint: " + e.getMessage());
		}
	   }
       stmt.close();
    }
        catch (Exception e)
        {
           	System.out.println(e.getMessage());
        }
    
  } // aurora_startup()
  
  /**
   * Unregisters each current handle natively, printing any error per row, then deletes all current
   * rows in one statement; persistent rows are kept for the next aurora_startup.
   */
  public static void aurora_shutdown()
  {
  	if (_debug) System.out.println("In aurora_shutdown of DynamicRegistration");
  	try 
    {  
        java.sql.Connection con = getConnection();

	    // read the endpoints from the current dynamic table
	    java.sql.PreparedStatement stmt = con.prepareStatement("select handle, options from AURORA$CURRENT$DYN$REG");
	    stmt.execute();
        java.sql.ResultSet rs = stmt.getResultSet();
        DynamicRegistration dr = new DynamicRegistration();
         // go over the result set and remove the endpoints
        while (rs.next())
        {
        	// unregister the endpoint
			int handle = rs.getInt(1);
			int options = rs.getInt(2);
			try 
			{
				if (_debug) System.out.println("Unregistering the endpoint: handle = "+handle);
				dr.unregisterEndpoint(handle, options);
				if (_debug) System.out.println("Done ..");
			}
			catch (Exception e)
			{
				System.out.println("Unable to unregister the endpoint: " +e.getMessage());
			}
      	}
		stmt.close();
		stmt = con.prepareStatement("delete from AURORA$CURRENT$DYN$REG");
		stmt.execute();
   		con.commit();
        stmt.close();
    }
	catch (Exception e)
	{
		System.out.println(e.getMessage());
	}
    
  } // aurora_shutdown()

	/**
	 * Uses the driver's default connection, so no URL or credentials are passed.
	 */
	private static java.sql.Connection getConnection() throws SQLException {
 	   OracleDriver driver = new OracleDriver();
	   return driver.defaultConnection();
    }

   /**
    * Returns the presentation index for a non-empty name; otherwise it prints a message and
    * returns -1. Nothing is registered or stored.
    */
   public static int registerPres(String presentation)
   {
   		if (presentation != null && !presentation.equals(""))
			return Presentation.presentationIndexOf(presentation);
		System.out.println("Invalid presentation string supplied");
		return -1;
   } // registerPres(..)
   
  /**
   * Native hooks: registerEp_ returns a handle or -1, getEpStatus_ returns 0 for a usable
   * endpoint, and unregisterEp_ returns true on success.
   */
  private native boolean unregisterEp_(int ep, int options);
  private native int getEpStatus_(int ep);
  private native int registerEp_(java.net.InetAddress address, short port,
	  int prot_code, String listener, int options);

}
