package oracle.aurora.ncomp.jvmc;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.tree.Splicer;
import oracle.aurora.ncomp.tree.Syntax;

/**
 * The short names (aliases) that a translated class's C file uses for the long, fully qualified
 * names of what it refers to, much as imports do in Java. The private header defines each alias
 * as its long name. An alias stands for one name only: when a second name asks for an alias
 * already taken, that name goes without one and is used as it is.
 */
public class Aliases {

  /**
   * Name to the alias it is used by, and alias to its name.
   */
  private Hashtable aliasOf = new Hashtable();
  private Hashtable nameOf = new Hashtable();

  /**
   * The names in the order they were first looked up.
   */
  private Vector names = new Vector();

  /**
   * The identifier to use for name: alias, if it is not taken by another name, or name itself.
   * A name keeps what it got the first time.
   */
  public Identifier lookupAlias(Identifier name, Identifier alias) {
    Identifier used = (Identifier) aliasOf.get(name);
    if (used == null) {
      used = (alias == null || nameOf.get(alias) != null) ? name : alias;
      aliasOf.put(name, used);
      nameOf.put(used, name);
      names.addElement(name);
    }
    return used;
  }

  /**
   * The identifier name is used by: its alias, or name itself if it has none.
   */
  public Identifier getAlias(Identifier name) {
    Identifier used = (Identifier) aliasOf.get(name);
    return (used == null) ? name : used;
  }

  /**
   * The definitions of the aliases, "#define alias name", in the order the names were looked up.
   */
  public Syntax translate(Translator translator) {
    Splicer definitions = new Splicer("Aliases");
    for (Enumeration e = names.elements(); e.hasMoreElements();) {
      Identifier name = (Identifier) e.nextElement();
      Identifier alias = getAlias(name);
      if (alias != name)
        definitions.add(translator.makePoundDefineConstant(null, alias, name));
    }
    return definitions;
  }
}
