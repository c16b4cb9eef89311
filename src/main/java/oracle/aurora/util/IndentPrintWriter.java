package oracle.aurora.util;

import java.io.OutputStream;
import java.io.Writer;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * PrintWriter that starts every line with a prefix. prePush puts a string in front of the
 * current prefix, and pop takes back the last push.
 */
public class IndentPrintWriter extends PrintWriter {
  private String prefix = "";
  private Vector pushed = new Vector();
  private boolean atLineStart = true;

  public IndentPrintWriter(OutputStream out) { super(out); }
  public IndentPrintWriter(Writer out) { super(out); }

  public void prePush(String s) {
    pushed.addElement(prefix);
    prefix = s + prefix;
  }

  public void pop() {
    prefix = (String) pushed.lastElement();
    pushed.removeElementAt(pushed.size() - 1);
  }

  public void write(int c) {
    // The prefix is written before the first character of a line, so an empty line stays empty.
    if (atLineStart && c != '\n' && c != '\r') {
      atLineStart = false;
      super.write(prefix, 0, prefix.length());
    }
    super.write(c);
    if (c == '\n')
      atLineStart = true;
  }

  public void write(char[] buf, int off, int len) {
    for (int x = off; x < off + len; x++)
      write(buf[x]);
  }

  public void write(String s, int off, int len) {
    for (int x = off; x < off + len; x++)
      write(s.charAt(x));
  }

  public void println() {
    super.println();
    atLineStart = true;
  }
}
