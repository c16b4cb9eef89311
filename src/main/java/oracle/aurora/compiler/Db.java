package oracle.aurora.compiler;

// debugging output of the compiler: lines written at the indentation
// that push and pop set, on the writer of one DbData
public class Db {
  static DbData data = new DbData();

  public static void output(String what) {
    data.indent();
    data.writer.println(what);
  }

  // a labelled value, e.g. "node: <value>"
  public static void output(String label, Object value) {
    output(label + ": " + value);
  }

  public static void push() {
    data.indentation++;
  }

  public static void pop() {
    data.indentation--;
  }
}
