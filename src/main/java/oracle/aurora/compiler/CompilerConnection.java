package oracle.aurora.compiler;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.jdbc.driver.OracleDriver;

/**
 * This is a small class that makes it a little easier to
 * write a jpub SQL driver that works on both the client and the server.

   Here is an example of how to use this class:
<pre>
    public void foo() throws Exception
    {
        CompilerConnection connection = new CompilerConnection();
        Connection conn = connection.getConnection();

        ...

        connection.commit();
        conn.close();
    } catch ( Exception e )
    {
        try {conn.close();}
        catch (Exception f) {}
        throw e;
    }

</pre>

 */
public class CompilerConnection
{
        private String url;
        private Connection connection;

        /**
         * Constructor. Should be used for in-server usage of Oracle JDBC
         */
        public CompilerConnection()
        {
        }

        /**
         * Constructor. Should be used for out-server usage of Oracle JDBC with url of connection.
         * @param url url of DB Connection
         */
        public CompilerConnection(String url)
        {
            this.url = url;
        }

        /**
         * Accessor for whether the code is being run in-server or out-server.
         * @return in server?
         */
        public boolean inServer()
        {
            // The server is detected by looking for "Oracle" in the java.vendor property; a null
            // vendor would throw a NullPointerException here.
            String vendor = System.getProperty("java.vendor");
            return vendor.indexOf("Oracle")>=0;
        }

        /**
         * Method to return the connection to the database.
         * @return the connection
         * @exception java.sql.SQLException thrown in providing the connection.
         */
        public Connection getConnection() throws java.sql.SQLException
        {
            if (connection == null)
            {
                OracleDriver driver = new OracleDriver();
                // Registers a second driver instance; the server path uses only the local one.
                DriverManager.registerDriver(new OracleDriver());

                if (inServer())
                    connection = driver.defaultConnection();
                else
                {
                    // Outside the server a URL is required; the no-argument constructor works only
                    // in-server.
                    if (url == null)
                        throw new SQLException("in CompilerConnection.getConnection:  we are running on client but no url was specified");

                    connection = DriverManager.getConnection(url);
                }
            }

            // Auto-commit is switched off on every call, even for a cached connection, so work is
            // kept only after commit().
            connection.setAutoCommit(false);

            return connection;
        }

        /**
         * Method to commit work done using the connection.
         * @exception java.sql.SQLException thrown in committing the work.
         */
        public void commit() throws java.sql.SQLException
        {
            // Does nothing if getConnection was never called.
            if (connection != null)
                connection.commit();
        }

}
