package oracle.aurora.util;

/**
 * Tells SLexer which characters make up an identifier.
 */
interface ConsLexThunk {
  boolean isIdent(char c);
}
