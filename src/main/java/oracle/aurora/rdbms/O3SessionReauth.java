package oracle.aurora.rdbms;

import oracle.aurora.realm.BadRealmException;
import oracle.aurora.realm.NoAuthenticationException;
import oracle.aurora.realm.NoSuchUserException;

/**
 * This class implements the re-authentication protocol used in a
 * network session, using the old credentials protocol.
 */

public class O3SessionReauth extends O3LoginProtocol {
  
  /**
   * Construct an authenticator for the user with the specified name.
   * If there's no such user, a NoSuchUserException is thrown.
   * @param username The name of the user.
   * @throws NoSuchUserException if there's no such user registered
   */
  public O3SessionReauth(String username) throws NoSuchUserException {
    super(username);
  }
    
  /**
   * Construct an authenticator for the specified Realm user.
   * If there's no such user, a NoSuchUserException is thrown.
   * @param user A DbmsUser object
   * @throws NoSuchUserException if there's no such user registered
   */
  public O3SessionReauth(DbmsUser user) throws NoSuchUserException {
    super(user);
  } 

  /**
   * Determine if the password recovered from the response matches the
   * password for the user stored in the database.
   *
   * @param challenge The unencrypted challenge.
   * @param response The encrypted challenge.
   * @return true if the recovered password is accepted.
   */
  public boolean authenticate(byte[] challenge, byte[] response) 
                    throws BadRealmException, NoSuchUserException {
    try {
      // Recovers the password from the response and checks it with the session reauthentication
      // call below.
      return authenticate(getPassword(challenge, response));
    }  catch (NoAuthenticationException e) {
      return false;
    }
  }

  /**
   * This is the old reauthentication protocol. It is used during session
   * reauthentication and relies on passing back a password.
   *
   * @param passphrase the unencrypted passphrase.
   * @return true iff the passphrase matches the password
   */
    
  public boolean authenticate(String passphrase) 
                    throws NoSuchUserException, NoAuthenticationException {
      
	try {
	    // The delay grows by one second for each count in failures; nothing shown here changes
	    // failures, so the delay stays zero unless it is set elsewhere.
	    Thread.sleep(failures * 1000);  // Wait a while before saying no
	}
	catch (InterruptedException ignore){}


	// SYS reauthenticates with privilege flag 32, everyone else with 0
	boolean success =
	    (DbmsJava.reauth(username, passphrase, 
			     username.equals("SYS")? 32 :
			     0) == 0);

      // A zero result from DbmsJava.reauth counts as success; any other value means refused.
      return success;
  }  
}
