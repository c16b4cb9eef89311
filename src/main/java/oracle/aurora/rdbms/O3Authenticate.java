package oracle.aurora.rdbms;

import oracle.aurora.realm.BadRealmException;
import oracle.aurora.realm.NoAuthenticationException;
import oracle.aurora.realm.NoSuchUserException;

/**
 * This class performs authentication using the O3 old credentials
 * protocol.
 */

public class O3Authenticate extends O3LoginProtocol {
  
  /**
   * Construct an authenticator for the user with the specified name.
   * If there's no such user, a NoSuchUserException is thrown.
   * @param username The name of the user.
   * @throws NoSuchUserException if there's no such user registered
   */
  public O3Authenticate(String username) throws NoSuchUserException {
    super(username);
  }
    
  /**
   * Construct an authenticator for the specified Realm user.
   * If there's no such user, a NoSuchUserException is thrown.
   * @param user A DbmsUser object
   * @throws NoSuchUserException if there's no such user registered
   */
  public O3Authenticate(DbmsUser user) throws NoSuchUserException {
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
      
      // The password is recovered from the response and then checked against the stored password;
      // the challenge argument plays no part here.
      return authenticate(getPassword(challenge, response));
      
    }  catch (NoAuthenticationException e) {
      // A failed recovery or check is reported as a plain false, not an exception.
      return false;
    }
  }
    
  /**
   * Determine if the specified passphrase matches the encrypted
   * password for the user stored in the database.
   *
   * @param passphrase The unencrypted passphrase.
   * @return true if the passphrase matches the password for this user.
   */
  public boolean authenticate(String passphrase) 
                    throws NoSuchUserException, NoAuthenticationException {

    // Delegates to the helper built from this user's stored encrypted password.
    return impl.authenticate(username, passphrase);
  }
}
