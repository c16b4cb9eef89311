/*
 * Builds a resolver with two wildcard terms, listing the dynamic schema first and then the public
 * schema.
 */
package oracle.aurora.rdbms;

public final class DefaultResolver
  extends Resolver {

  DefaultResolver () {
    super(new ResolverTerm[2]);
    try {
    terms[0] = new ResolverTerm ("*", DbmsRealm.theDynamicSchema);
    terms[1] = new ResolverTerm ("*", DbmsRealm.thePublicSchema);
  } catch (InvalidResolverPatternException ex) {
    // Cannot happen
  } catch (SchemaNotFoundException ex) {
    // Cannot happen
  }
  }
}
