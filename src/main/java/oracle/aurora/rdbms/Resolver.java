/*
 * Holds an ordered list of pattern/schema terms and builds it from several input forms. The string
 * constructor parses a spec such as ((com.x.* SCOTT)(* PUBLIC)) into parallel pattern and schema
 * lists. Every array-based constructor funnels into init, which pairs patterns and schemas into
 * ResolverTerm objects. Term order matters: equals, patterns(), ownerNumbers() and walks over
 * term(index) all follow it.
 */
package oracle.aurora.rdbms;

import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sql.CHAR;

public class Resolver {

  private static DefaultResolver defaultResolver;

  protected ResolverTerm[] terms;

  public Resolver(ResolverTerm[] terms) {
    this.terms = terms;
  }

  /**
   * Splitting on "(" drops empty tokens, so ((com.x.* SCOTT)(* PUBLIC)) yields "com.x.* SCOTT)"
   * and "* PUBLIC))". Closing parens turn into spaces, leaving a pattern and a schema name per
   * term. An empty spec produces a resolver with no terms.
   */
  public Resolver(String spec)
  throws InvalidResolverPatternException, SchemaNotFoundException
  {
    Vector parsedSchemas = new Vector();
    Vector parsedPatterns = new Vector();
    StringTokenizer theTerms = new StringTokenizer(spec, "(");
    while (theTerms.hasMoreTokens()) {
      String aTerm = theTerms.nextToken();
      aTerm =aTerm.replace(')', ' ');
      StringTokenizer termTokens = new StringTokenizer(aTerm, " ");
      // Anything other than two words, such as a missing schema or a quoted name containing a
      // space, is rejected.
      if (termTokens.countTokens() != 2) {
        throw new InvalidResolverPatternException("Invalid resolver pattern: (" + aTerm + ")");
      }
      parsedPatterns.addElement(termTokens.nextToken());
      // convert schema name to uppercase
      String schemaString = termTokens.nextToken();
      // Unquoted names are uppercased (scott becomes SCOTT); quoted names keep their case with the
      // quotes removed.
      if (schemaString.indexOf('"') == -1) // schema string is not delimited by "
         schemaString = schemaString.toUpperCase();
      else
         schemaString = schemaString.replace('"', ' ').trim();
      // Each schema is resolved immediately, so an unknown name fails construction here rather
      // than later.
      Schema schema = Schema.lookup(schemaString);
      if (schema == null) {
        throw new SchemaNotFoundException(schemaString);
      }
      parsedSchemas.addElement(schema);
    }
    String[] pats = new String[parsedPatterns.size()];
    parsedPatterns.copyInto(pats);
    Schema[] schemes = new Schema[parsedSchemas.size()];
    parsedSchemas.copyInto(schemes);
    init(pats, schemes);
  }
    
  // Leaves terms unset.

  Resolver() { }

  /**
   * A length mismatch is reported as an invalid pattern when patterns are short and as a missing
   * schema when schemas are short; null entries are rejected by the ResolverTerm constructor.
   */
  private void init(String[] patterns, Schema[] schemas)
  throws SchemaNotFoundException, InvalidResolverPatternException {
    if (patterns.length < schemas.length) {
      throw new InvalidResolverPatternException();
    }
    if (patterns.length > schemas.length) {
      throw new SchemaNotFoundException();
    }
    terms = new ResolverTerm[patterns.length];
    for (int i = 0; i < patterns.length; i++) {
      terms[i] = new ResolverTerm(patterns[i], schemas[i]);
    }
  }

  public Resolver(String[] patterns, Schema[] schemas)
  throws SchemaNotFoundException, InvalidResolverPatternException {
    init(patterns, schemas);
  }

  public Resolver(String[] patterns, CHAR[] schemaNames)
  throws SchemaNotFoundException, InvalidResolverPatternException {
    // Lookups are not checked here; a name that yields null surfaces as SchemaNotFoundException
    // from ResolverTerm.
    Schema[] schemas = new Schema[schemaNames.length];
    for (int i = 0; i < schemas.length; i++) {
      schemas[i] = Schema.lookup(schemaNames[i]);
    }
    init(patterns, schemas);
  }

  public Resolver(String[] patterns, String[] schemaNames)
  throws SchemaNotFoundException, InvalidResolverPatternException {
    Schema[] schemas = new Schema[schemaNames.length];
    for (int i = 0; i < schemas.length; i++) {
      schemas[i] = Schema.lookup(schemaNames[i]);
    }
    init(patterns, schemas);
  }

  /**
   * Built on the first call; the same instance is returned afterward.
   */
  public static Resolver defaultResolver() {
    if (defaultResolver == null) {
      defaultResolver = new DefaultResolver();
    }
    return defaultResolver;
  }

  public int length() { return terms.length; }

  public ResolverTerm term(int index) { return terms[index]; }


  String[] patterns() {
    String[] patterns = new String[terms.length];
    for (int i = 0; i < terms.length; i++) {
      patterns[i] = terms[i].pattern();
    }
    return patterns;
  }

  /**
   * Parallel to patterns(): entry i belongs to term i.
   */
  int[] ownerNumbers() {
    int[] ownerNumbers = new int[terms.length];
    for (int i = 0; i < terms.length; i++) {
      ownerNumbers[i] = terms[i].schema().ownerNumber();
    }
    return ownerNumbers;
  }

  public String toString() {
    String result = "Resolver(";
    for (int i = 0; i < terms.length; i++) {
      result = result + "(" + terms[i].pattern() +
            " " + terms[i].schema() + ")";
    }
    return result + ")";
  }

  /**
   * XOR ignores order, which stays consistent with the order-sensitive equals, but two identical
   * terms cancel to 0.
   */
  public int hashCode() {
    int result = 0;
    for (int i = 0; i < terms.length; i++) {
      result ^= terms[i].hashCode();
    }
    return result;
  }

  /**
   * Equal only with the same terms in the same positions.
   */
  public boolean equals(Object obj) {
    boolean result = false;
    if (obj instanceof Resolver) {
      Resolver other = (Resolver)obj;
      if (other.length() == length()) {
        result = true;
        for (int i = 0; i < terms.length; i++) {
          if (!terms[i].equals(other.term(i))) {
            result = false;
            break;
          }
        }
      }
    }
    return result;
  }
  
  // Allows a Resolver to be extended.

  public Resolver concatenate (Resolver r) {
    // Mutates this resolver rather than building a new one: r's terms follow the existing ones, r
    // itself is untouched, and hashCode and equals change afterward.
    ResolverTerm[] newTerms = new ResolverTerm[terms.length + r.terms.length];
    System.arraycopy(terms, 0, newTerms, 0, terms.length);
    System.arraycopy(r.terms, 0, newTerms, terms.length, r.terms.length);
    terms = newTerms;
    return this;
  }

}
