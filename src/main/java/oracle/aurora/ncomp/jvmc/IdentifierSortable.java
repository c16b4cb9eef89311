/*
 * Wraps an Identifier so that Sortable code can order it by the identifier's string form.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;

/** Utility for sorting identifiers */
public class IdentifierSortable implements Sortable {

  protected Identifier ident;

  public IdentifierSortable() {
  }

  public IdentifierSortable(Identifier id) {
    ident = id;
  }

  public String toString() {
    return ident.toString();
  }

  public Identifier getIdentifier() {
    return ident;
  }

  /**
   * Compares the text of both identifiers; other must be an IdentifierSortable or the cast throws.
   */
  public int compareTo(Sortable other) {
    return ident.toString().compareTo(((IdentifierSortable)other).toString());
  }

}
