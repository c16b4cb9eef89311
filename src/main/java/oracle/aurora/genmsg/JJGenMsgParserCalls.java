/*
 * A linked-list node holding a Token, two ints and a next link.
 */
package oracle.aurora.genmsg;

final class JJGenMsgParserCalls {
  int gen;

  Token first;

  int arg;

  JJGenMsgParserCalls next;

}
