/*
 * Base class for parser extensions. Each extension is keyed by an identifier in a
 * ParserExtensionMap and takes its environment and parser from that map during init. The parser
 * asks it to parse when its key is met. Subclasses implement parse, while bind and unbind install
 * the extension in its map and remove it again.
 */
package oracle.aurora.ncomp.javac;

import java.io.IOException;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;

public abstract class ParserExtension {
  protected Identifier key;
  protected ParserExtensionMap	map;

  protected Environment 	env;
  protected RebindingBatchParser parser;

  public RebindingBatchParser getParser() { return parser; }

  public ParserExtension() {
  }

  public ParserExtension(String id, ParserExtensionMap map) {
    init(id, map);
  }

  /**
   * Must run before parse or bind, since env and parser are copied from the map here.
   */
  public ParserExtension init(Identifier id, ParserExtensionMap map) {
    this.key = id;
    this.map = map;
    this.env = map.getEnvironment();
    this.parser = map.getParser();

    return this;
  }

  public ParserExtension init(String    id,     ParserExtensionMap map) { return init(Identifier.lookup(id),        map); }
  public ParserExtension init(                  ParserExtensionMap map) { return init(getClass().getName(),         map); }
  public ParserExtension init(ParserExtension pe)                       { return init("forwarder for " + pe.key, pe.map); }

  public Identifier getKey() {
    return key;
  }

  public void  bind() {
      map.bind(key, this);
      map.extension(key);
  }

  public abstract Object parse(Identifier fromToken) throws SyntaxError, IOException;

  /**
   * Removes the binding only when the map still holds this object; otherwise it prints a warning
   * and leaves the newer binding in place.
   */
  public void unbind() {
      ParserExtension ext = map.extension(key);
      if (ext == this)
          map.unbind(key);
      else {
          System.out.println("-- Dangerous unbinding of extension " + this + " :");
          System.out.println("-- current binding appears different: " + ext);
      }
  }

  protected String toString_primary() { return getClass().getName() + " key: " +  key; }

  public String toString() {
    return "<" +toString_primary() + ">";
  }

  protected int consumeKeyword() throws SyntaxError, IOException {
      return parser.scan();
  }
}
