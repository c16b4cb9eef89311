/*
 * Stand-in for a class of the database VM's own compiler (not the vendor's code, and not in
 * today's JDK): the compiler's messages, which the VM keeps as the errors of the source compiled;
 * terminate ends them with the outcome of the compile (native).
 */
package sun.tools.javac;

import sun.tools.java.OracleCompilerOutput;

public class OracleCompilerErrorOutput extends OracleCompilerOutput
{
  public native void terminate(boolean ok);
}
