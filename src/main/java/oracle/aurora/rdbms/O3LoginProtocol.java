package oracle.aurora.rdbms;

import oracle.aurora.net.SessionID;
import oracle.aurora.realm.BadRealmException;
import oracle.aurora.realm.ChallengeResponseAuth;
import oracle.aurora.realm.NoAuthenticationException;
import oracle.aurora.realm.NoSuchUserException;
import oracle.aurora.realm.PassphraseAuth;
import oracle.security.o3logon.O3LoginProtocolHelper;

/**
 * O3LoginProtocol is the base of the O3 Login authentication mechanisms.
 * It looks up the encrypted password of the user and delegates the
 * protocol work to an O3LoginProtocolHelper.
 */

public abstract class O3LoginProtocol
  implements ChallengeResponseAuth, PassphraseAuth {

  /**
   * The name of the challenge type used by this authentication mechanism.
   */
  public static final String CHALLENGE_TYPE = "Oracle O3 Login";

  public final String username;

  /*
   * The implementation which does all the work.
   */
  final O3LoginProtocolHelper impl;

  static int failures = 0;
  
  /**
   * Construct an O3Login authenticator for the user with the specified
   * name.  If there's no such user, a NoSuchUserException is thrown.
   *
   * <p>An unquoted username is converted to uppercase; a quoted one is
   * taken as it stands between the first and the last quote.
   * @param username The name of the user.
   * @throws NoSuchUserException if there's no such user registered, or
   *    the quote is not closed
   */
  public O3LoginProtocol(String username) throws NoSuchUserException {
      // For example, abc becomes ABC, while "Mixed Case" keeps its case without the quotes; text
      // outside the first and last quotes is dropped.
      int firstQuote = username.indexOf('"');
      if (firstQuote < 0) {
        this.username = username.toUpperCase();
      } else {
        int lastQuote = username.lastIndexOf('"');
        // A single quote, where lastQuote equals firstQuote, is treated as an unknown user.
        if (lastQuote <= firstQuote)
          throw new NoSuchUserException("No matching end quote: "+username);
        this.username = username.substring(firstQuote+1, lastQuote);
      }

      // Check if user is known to the Realms.
      byte[] epw = DbmsJava._native_getEncryptedPassword(this.username);
      // A null encrypted password means the name is unknown, so construction fails before any
      // helper is built.
      if (epw == null)
          throw new NoSuchUserException(this.username);

      impl = new O3LoginProtocolHelper(epw);
  }

   /**
   * Construct an O3Login authenticator for the specified Realm user.
   * If there's no such user, a NoSuchUserException is thrown.
   * @param user A DbmsUser object
   * @throws NoSuchUserException if there's no such user registered
   */
  public O3LoginProtocol(DbmsUser user) throws NoSuchUserException {
    // Goes through the same quote and case rules as a plain name string.
    this(user.getName());
  }

  /*
   * Determine if the challenge and response prove the identity of
   * the user.
   *
   * @param challenge The challenge.
   * @param response The response of the user.
   * @return true if the user is authenticated.
   */
  public abstract boolean authenticate(byte[] challenge, byte[] response)
    throws BadRealmException, NoSuchUserException ;
  
  /*
   * String form of authenticate(byte[], byte[]), using the default
   * encoding.
   */
  public boolean authenticate(String challenge, String response) 
    throws BadRealmException, NoSuchUserException {

    // The default charset is used here, so both sides must agree on how the strings are encoded.
    return authenticate(challenge.getBytes(), response.getBytes());
  }

  /**
   * Return the challenge for this session as a string.
   */
   public String getChallenge() throws NoAuthenticationException {
    return new String(getChallengeBytes());
  }

  public byte[] getChallengeBytes() throws NoAuthenticationException {
    // The challenge is tied to the current session's ID, so it differs from one session to
    // another.
    return impl.getChallenge(SessionID.THIS_SESSION.toByteArray());
  }
  
  /**
   * Return the challenge type for this mechanism. Used to identify the
   * mechanism used to authenticate a user.
   * @return A string identifying this mechanism.
   * @see #CHALLENGE_TYPE
   */
  public String getChallengeType() {
    return this.CHALLENGE_TYPE;
  }
    
  /**
   * Determine if the specified passphrase matches the password for the
   * user stored in the database.
   *
   * @param passphrase The unencrypted passphrase.
   * @return true if the passphrase matches the password for this user.
   */
  public abstract boolean authenticate(String passphrase) 
    throws NoSuchUserException, NoAuthenticationException ;

  /**
   * Recover the unencrypted password from the response.
   *
   * @param challenge Not used.
   * @param response The encrypted password sent by the user.
   * @return A string containing the unencrypted password.
   */  
  String getPassword(byte[] challenge, byte[] response) {
    // Only the response is used; the challenge parameter is ignored.
    return impl.getPassword(response);
  }
}
