package oracle.aurora.server.tools.loadjava;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.aurora.util.classfile.Descriptor;
import oracle.aurora.util.classfile.Dig;
import oracle.aurora.util.classfile.Raw;
import oracle.aurora.util.msg.Msg;
import oracle.aurora.util.tools.ToolException;

/**
 * -publish: PL/SQL call specs for the public static methods of the classes loaded. add reads a
 * class and keeps a call spec for each of its public static methods whose argument and result
 * types have a SQL type; publishPackages then creates one PL/SQL package of them for each
 * package named, and dropPackages drops those packages again (dropjava).
 */
class Publish extends Base implements Raw.JavaConstants {
  private Msg mkMsg = MkMsg.mkMsg;

  /** Java types that have a SQL type: descriptor, Java name, SQL type. */
  static final String[][] sqlTypes = {
    {"B", "byte", "NUMBER"},
    {"S", "short", "NUMBER"},
    {"I", "int", "NUMBER"},
    {"J", "long", "NUMBER"},
    {"F", "float", "NUMBER"},
    {"D", "double", "NUMBER"},
    {"Ljava/lang/String;", "java.lang.String", "VARCHAR2"},
    {"Ljava/math/BigDecimal;", "java.math.BigDecimal", "NUMBER"},
    {"Ljava/sql/Timestamp;", "java.sql.Timestamp", "DATE"},
  };

  /** PL/SQL package name -> Vector of call specs, in the order added */
  Hashtable packages = new Hashtable();
  Vector packageNames = new Vector();

  Publish(LoadJavaState state) {
    super(state);
  }

  /** Keeps the call specs of the class in in for the package that opts name with -publish. */
  void add(InputStream in, LoadJavaOptions opts) throws IOException, ToolException {
    String packageName = opts.getString("-publish");
    Dig.Class clazz = new Dig(new Raw.Class(in)).getClazz();
    if (packageName == null || !clazz.is(ACC_PUBLIC)) {
      return;
    }
    Vector specs = (Vector) packages.get(packageName);
    if (specs == null) {
      specs = new Vector();
      packages.put(packageName, specs);
      packageNames.addElement(packageName);
    }
    Dig.Methods methods = clazz.getMethods();
    for (int x = 0; x < methods.count(); x++) {
      Dig.Member m = methods.get(x);
      if ((m.getModifiers() & ACC_PUBLIC) != 0 && m.isStatic() && !m.getName().startsWith("<")) {
        String spec = callSpec(clazz.getName(), m.getName(), new Descriptor(m.getDescriptor()));
        if (spec != null) {
          specs.addElement(spec);
        }
      }
    }
  }

  /** The row of sqlTypes for a type, or null when it has no SQL type. */
  static String[] sqlType(Descriptor.Type type) {
    String d = type.isClass() ? "L" + type.name() + ";" : String.valueOf(type.getElementCode());
    for (int x = 0; !type.isArray() && x < sqlTypes.length; x++) {
      if (sqlTypes[x][0].equals(d)) {
        return sqlTypes[x];
      }
    }
    return null;
  }

  /**
   * "function m (p1 NUMBER) return VARCHAR2 as language java name
   * 'pkg.C.m(int) return java.lang.String';", a procedure for a void method; null when a type
   * has no SQL type.
   */
  String callSpec(String className, String method, Descriptor d) {
    Descriptor.Type[] args = d.getArgs();
    StringBuffer params = new StringBuffer();
    StringBuffer javaParams = new StringBuffer();
    for (int x = 0; x < args.length; x++) {
      String[] t = sqlType(args[x]);
      if (t == null) {
        return null;
      }
      params.append(x == 0 ? " (" : ", ").append("p").append(x + 1).append(" ").append(t[2]);
      javaParams.append(x == 0 ? "" : ", ").append(t[1]);
    }
    if (args.length > 0) {
      params.append(")");
    }
    String name = "'" + className + "." + method + "(" + javaParams + ")";
    if (d.getReturnType().getElementCode() == 'V') {
      return "procedure " + method + params + " as language java name " + name + "';";
    }
    String[] r = sqlType(d.getReturnType());
    if (r == null) {
      return null;
    }
    return "function " + method + params + " return " + r[2] +
      " as language java name " + name + " return " + r[1] + "';";
  }

  /** Creates the PL/SQL packages of the call specs kept. */
  void publishPackages() {
    for (Enumeration e = packageNames.elements(); e.hasMoreElements(); ) {
      String packageName = (String) e.nextElement();
      Vector specs = (Vector) packages.get(packageName);
      StringBuffer ddl = new StringBuffer("create or replace package " + packageName + " as\n");
      for (Enumeration s = specs.elements(); s.hasMoreElements(); ) {
        ddl.append("  ").append(s.nextElement()).append("\n");
      }
      ddl.append("end " + packageName + ";");
      msg(mkMsg.m("publish  : package {0}", packageName));
      getJdbc().executeDDL(ddl.toString(), mkMsg.m("creating package {0}", packageName));
    }
  }

  /** Drops the PL/SQL packages named by the classes added. */
  void dropPackages() {
    for (Enumeration e = packageNames.elements(); e.hasMoreElements(); ) {
      String packageName = (String) e.nextElement();
      msg(mkMsg.m("dropping : package {0}", packageName));
      getJdbc().executeDDL("drop package " + packageName,
                           mkMsg.m("dropping package {0}", packageName));
    }
  }
}
