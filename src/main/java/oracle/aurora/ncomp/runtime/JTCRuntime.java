package oracle.aurora.ncomp.runtime;

import oracle.aurora.ncomp.java.Identifier;

/**
 * Names of the translated code's runtime: the macros and variables that the generated C source
 * uses carry the runtime prefix, which is jvmc.RuntimeNames.runtimePrefix ("JTC_").
 */
public class JTCRuntime {

  // Same parts as RuntimeNames.cppNamespace and RuntimeNames.prefixSeparator
  static final String namespace = "JTC";
  static final String separator = "_";

  /**
   * "ADD" gives "JTC_ADD".
   */
  public static String prefix(String name) {
    return namespace + separator + name;
  }

  public static Identifier make(String name) {
    return Identifier.lookup(prefix(name));
  }

  public static Identifier make(Identifier name) {
    return make(name.toString());
  }

  /**
   * A root and a suffix joined by the separator: ("JTC_PROTECT", "BEGIN") gives JTC_PROTECT_BEGIN;
   * an empty root leaves the suffix alone, so ("", "cpool") gives cpool.
   */
  public static Identifier make(String root, String suffix) {
    return Identifier.lookup((root.length() == 0) ? suffix : root + separator + suffix);
  }

  /**
   * Numbered forms of a root, such as the call macros by argument count: JTC_CALL_DIRECT_2.
   */
  public static Identifier make(String root, int suffix) {
    return make(root, String.valueOf(suffix));
  }

  /**
   * A name that stands in the generated code where no proper one could be made, so that the C
   * compiler reports it with its message: JTC_ERROR_<message>.
   */
  public static Identifier makeError(String message) {
    return make(prefix("ERROR"), message);
  }
}
