/*
 * Stand-in for the vendor's O3 login protocol (not the vendor's): a sign-in service, which is not
 * rebuilt here. It keeps the user's stored password verifier and hands out a challenge bound to
 * the session, but it cannot recover or check a password, so it signs nobody in.
 */
package oracle.security.o3logon;

public class O3LoginProtocolHelper
{
  byte[] verifier;

  public O3LoginProtocolHelper(byte[] verifier)
  {
    this.verifier = verifier;
  }

  /** The challenge of the session: its id. */
  public byte[] getChallenge(byte[] sessionId)
  {
    return (byte[]) sessionId.clone();
  }

  /** The password in a response: none can be recovered. */
  public String getPassword(byte[] response)
  {
    return null;
  }

  /** Whether the passphrase is the user's password: never. */
  public boolean authenticate(String user, String passphrase)
  {
    return false;
  }
}
