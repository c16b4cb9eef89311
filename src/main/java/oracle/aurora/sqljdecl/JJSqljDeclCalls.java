/*
 * Singly linked list node holding two ints and a starting Token.
 */
package oracle.aurora.sqljdecl;

  final class JJSqljDeclCalls {
    int gen;
    Token first;
    int arg;
    JJSqljDeclCalls next;
  }
