/*
 * Contract for shell tools: run with or without arguments, and supply description, help, usage and
 * version text, any of which may fail with ToolException.
 */
package oracle.aurora.server.tools.shell;

import oracle.aurora.util.tools.ToolException;

public interface Tool {

  public void invoke() throws ToolException;
  public void invoke(String[] argv) throws ToolException;

  public String description()
    throws ToolException;

  public String help()
    throws ToolException;

  public String usage()
    throws ToolException;

  public String version()
    throws ToolException;
}
