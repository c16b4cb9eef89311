package oracle.aurora.realm;

/**
 * A user that authenticates by answering a challenge.
 */

public interface ChallengeResponseAuth {

    /**
     * The challenge as text.
     */
    public String getChallenge() throws NoAuthenticationException;

    /**
     * The challenge as bytes.
     */
    public byte[] getChallengeBytes() throws NoAuthenticationException;

    /**
     * Names the kind of challenge.
     */
    public String getChallengeType();

    public boolean authenticate(String challenge, String response)
	throws BadRealmException, NoSuchUserException;

    public boolean authenticate(byte[] challenge, byte[] response)
	throws BadRealmException, NoSuchUserException, NoAuthenticationException;
}
