package oracle.aurora.server.tools.loadjava;

import oracle.aurora.util.msg.Msg;

/**
 * The messages of loadjava and dropjava. Their keys are the English texts; a bundle named
 * Messages in this package, as genmsg writes it, gives them in another language. Without it
 * the English text is used.
 */
class MkMsg {
  static final Msg mkMsg = new Msg("oracle.aurora.server.tools.loadjava.Messages");
}
