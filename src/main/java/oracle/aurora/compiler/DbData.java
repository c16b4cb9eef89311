package oracle.aurora.compiler;

import java.io.PrintWriter;

// debugging tools to print to the Output stream
class DbData {
  int indentation = 0;
  PrintWriter writer = new PrintWriter(System.out, true);
  int level = 0;
  DbTimer timer = new DbTimer();
  boolean traceOn = false;
  long inUse = 0;
  final void indent() {
    for (int x = 0; x < indentation; x++) {
        writer.write("  ");
    }
  }
}
