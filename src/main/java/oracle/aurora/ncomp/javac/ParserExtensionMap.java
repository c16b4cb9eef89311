package oracle.aurora.ncomp.javac;

import java.util.Hashtable;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;

/*
# These maps are in one-to-one correspondence with the lexical
# structure 'zones' that we can recognize.  This provides an easy
# mechanism for tracking which zone contains the extension (because we
# know which map did the retrieval). You can 'bind'
# an extension to an identifier.  If the identifier is already bound,
# the new extension replaces the old one.
*/

public class ParserExtensionMap extends Hashtable {


  private Environment 	 	env;
  private RebindingBatchParser 	parser;

  public ParserExtensionMap(RebindingBatchParser parser, Environment env) {
    init(parser, env);
  }

  public void init(RebindingBatchParser parser, Environment env) {
    this.parser = parser;
    this.env	= env;
  }

  public Environment getEnvironment() { return env; }
  public RebindingBatchParser getParser() { return parser; }

  /**
   * Initialises the extension with this map and key before storing it, so the extension's key and
   * the map key agree.
   */
  public ParserExtensionMap bind(String    id,  ParserExtension ext) {
    ext.init(id, this);
    return bind(Identifier.lookup(id), ext);
  }

  /**
   * Stores the extension as given, without initialising it, and replaces any earlier binding for
   * the identifier.
   */
  public ParserExtensionMap bind(Identifier id,  ParserExtension ext) {
    this.put(id, ext);
    return this;
  }

  public ParserExtension extension(Identifier id) {
    return (ParserExtension) get(id);
  }

  public ParserExtension unbind(Identifier id) {
    return (ParserExtension) remove(id);
  } 

  public ParserExtension unbind(String id) {
      return unbind(Identifier.lookup(id));
  }
}
