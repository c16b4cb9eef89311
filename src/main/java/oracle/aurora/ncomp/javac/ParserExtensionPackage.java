/*
 * Records the parser a group of extensions is installed in, plus an optional name prefix that
 * RebindingBatchParser.extend passes in.
 */
package oracle.aurora.ncomp.javac;

public class ParserExtensionPackage {

  private String                prefix;

  private RebindingBatchParser 	parser;

  public RebindingBatchParser setParser(RebindingBatchParser parser) { return this.parser = parser; }
  public RebindingBatchParser getParser() { return parser; }

  public ParserExtensionPackage init(RebindingBatchParser parser) {

    this.parser = parser;

    return this;
  }

  public ParserExtensionPackage init(RebindingBatchParser parser, String  prefix) {
    if (prefix != null)
      this.prefix = prefix.trim();
    return init(parser);
  }

  /**
   * With prefix "x." and name "foo" this gives "x.foo"; a null prefix returns the name unchanged.
   */
  protected String  makeName(String name) {
    return (prefix != null) ? prefix.concat(name) : name;
  }
}
