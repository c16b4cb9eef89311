/*
 * Pairs a class-name pattern with a schema and answers whether a class name falls under it.
 * Construction rejects a null pattern or schema, so every instance holds both. match decides by
 * exact name or by prefix for trailing-star patterns, and lookup loads the class from the schema
 * only after a match.
 */
package oracle.aurora.rdbms;

import oracle.sql.CHAR;

public final class ResolverTerm {
  private String pattern;
  private Schema schema;

  public ResolverTerm(String pattern, Schema schema)
    throws SchemaNotFoundException, InvalidResolverPatternException
  {
    if (pattern == null) {
      throw new InvalidResolverPatternException();
    }
    if (schema == null) {
      throw new SchemaNotFoundException();
    }
    this.pattern = pattern;
    this.schema = schema;
  }

  public ResolverTerm(String pattern, CHAR schemaName)
    throws SchemaNotFoundException, InvalidResolverPatternException
  {
    // A name whose lookup returns null ends in SchemaNotFoundException from the main constructor.
    this(pattern, Schema.lookup(schemaName));
  }

  public ResolverTerm(String pattern, String schemaName)
    throws SchemaNotFoundException, InvalidResolverPatternException
  {
    this(pattern, Schema.lookup(schemaName));
  }

  public String pattern() {
    return pattern;
  }

  public Schema schema() {
    return schema;
  }

  public String schemaName() {
    return schema.toString();
  }

  public String toString() {
    return "ResolverTerm(" + pattern + " "+ schema +")";
  }

  public int hashCode() {
    return (pattern.hashCode() ^ schema.hashCode());
  }

  public boolean equals(Object obj) {
    return (obj instanceof ResolverTerm &&
      pattern.equals(((ResolverTerm)obj).pattern()) &&
      schema.equals(((ResolverTerm)obj).schema()));
  }

  /**
   * Throws ClassNotFoundException both when the name does not match and when the schema yields no
   * class.
   */
  public Class lookup(String classname)
    throws ClassNotFoundException {
    Class theClass = null;
    if (match(classname)) {
      theClass = DbmsJava.classForNameAndSchema(classname, schema);
    }
    if (theClass == null) {
      throw new ClassNotFoundException(classname + " not found in " + schema);
    }
    return theClass;
  }

  /**
   * A trailing star is the sole wildcard and matches by plain prefix: com.x.* accepts com.x.Foo
   * and com.x.y.Bar, com.x* also accepts com.xyz, and a star elsewhere is compared literally.
   */
  public boolean match(String target) {
    if (pattern.endsWith("*")) {
      return pattern.length() == 1
        || target.startsWith(pattern.substring(0, pattern.length() - 1));
    }
    else {
      return target.equals(pattern);
    }
  }
}
