package oracle.aurora.realm;

/**
 * A user that authenticates with a passphrase.
 */

public interface PassphraseAuth {
}
