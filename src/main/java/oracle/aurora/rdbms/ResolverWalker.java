/*
 * Steps through a resolver's terms and yields, in term order, the schema of each term whose
 * pattern matches the current target, using the same star-prefix rule as ResolverTerm.match. The
 * position is kept between calls, so each next() resumes after the last match; reset starts over
 * with a new target.
 */
package oracle.aurora.rdbms;

public class ResolverWalker {
  private Resolver resolver;
  private int index;
  private String target;
  
  /**
   * Leaves target null, so next() returns null until reset is called.
   */
  public ResolverWalker(Resolver resolver) {
    this.resolver = resolver;
  }
  
  public ResolverWalker(Resolver resolver, String target) {
    this.resolver = resolver;
    reset(target);
  }
    
  public void reset(String target) {
    this.target = target;
    index = 0;
  }
  
  public Schema next() {
    if (target != null) {
      while (index < resolver.length()) {
        ResolverTerm term = resolver.term(index++);
        String pattern = term.pattern();
        if (pattern.endsWith("*")) {
          // a lone "*" matches every target
          if (pattern.length() == 1
              || target.startsWith(pattern.substring(0, pattern.length()-1))) {
            return term.schema();
          }
        } else if (target.equals(pattern)) {
          return term.schema();
        }
      }
      // Once the terms run out the target is dropped, so later calls return null without
      // rescanning until reset.
      target = null;
    }
    return null;
  }
}
