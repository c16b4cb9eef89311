package oracle.aurora.jdkcompiler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;

import oracle.aurora.compiler.JdbcOptionTable;
import oracle.aurora.compiler.Option;
import oracle.aurora.compiler.QName;
import oracle.jdbc.driver.OracleDriver;

/**
 * The compiler options that dbms_java.set_compiler_option keeps in the
 * JAVA$OPTIONS table, as the in-server compiler reads them for a class:
 * an option set for the class itself wins over one set for its package,
 * that over one set for an enclosing package, and that over one set for
 * all ('').
 */
public class CompilerOptions {

    /**
     * The value of the option for the class, or null when it is not set.
     */
    public static String get(String className, String option)
	throws SQLException
    {
	Connection conn = new OracleDriver().defaultConnection();
	JdbcOptionTable table = new JdbcOptionTable(conn, className);
	Enumeration values = table.getMultiValued(new QName(className), new Option(option));
	return values.hasMoreElements() ? (String) values.nextElement() : null;
    }
}
