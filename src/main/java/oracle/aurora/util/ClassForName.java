package oracle.aurora.util;

import oracle.aurora.vm.EnvironmentSpecific;

/**
 * Finds classes by name for the tools, e.g. the commands of the session shell. A name may carry
 * the schema that holds the class, as in "SCOTT:Hello".
 */
public class ClassForName {

  public static Class lookupClass(String name) throws ClassNotFoundException {
    return Class.forName(name);
  }

  /**
   * "schema:class" is looked up in that schema through the environment's hook, which in the
   * server throws IllegalArgumentException for an unknown schema, ExecutePermissionException and
   * ClassNotResolvedException. With no schema, or where no environment handles schemas, the class
   * name alone is used.
   */
  public static Class lookupClass_default(String name) throws ClassNotFoundException {
    int colon = name.indexOf(':');
    if (colon < 0)
      return lookupClass(name);
    String className = name.substring(colon + 1);
    Class cls = EnvironmentSpecific.classForNameAndSchema(className, name.substring(0, colon));
    return cls != null ? cls : lookupClass(className);
  }
}
