package oracle.aurora.realm;

/**
 * A user that authenticates by answering a challenge.
 */

public interface ChallengeResponseAuth {
}
