package oracle.aurora.mts.util.rdbms;

/**
 * An interface to utility code for working with SQL in Java.
 */
public class AutonomousTransaction 
{
  public static void push()
  {
	nativePUSH();
  }
  public static int	pop( int retcode )
  {
	// Force retcode to reasonable value
	if( retcode != 0 && retcode != 1 )
	   retcode = 0;

	return nativePOP( retcode);
  }
  public static int	getCount()
  {
	return nativeCOUNT();
  }
  public native static void		nativePUSH();
  public native static int		nativePOP( int retcode );
  public native static int		nativeCOUNT();
}
