/*
 * Base class for shell tools. invoke(String[]) removes the standard help, describe and version
 * switches, hands the rest to the subclass's parseArgs, then runs its no-argument invoke. It also
 * offers helpers to split comma lists and map names to schemas.
 */
package oracle.aurora.server.tools.shell;

import java.util.StringTokenizer;
import java.util.Vector;

import oracle.aurora.rdbms.DbmsRealm;
import oracle.aurora.rdbms.Schema;
import oracle.aurora.realm.User;
import oracle.aurora.util.tools.ToolException;

public abstract class ToolImpl extends MessageTool implements Tool {

  public abstract void invoke() throws ToolException;

  public void invoke(String[] argv) throws ToolException {
    parseArgs(parseStdArgs(argv));
    invoke();
  }

  protected boolean last(Object[] array,
                         int index) {
    // True only for the position one past the end; for example, an array of 3 with index 3.
    return (array.length == index);
  }

  protected abstract void parseArgs(String[] argv) throws ToolException;

  protected String[] parseCommaDelimited(String string) {
    StringTokenizer tokes =
      new StringTokenizer(string, ",");
    // Empty fields are skipped by StringTokenizer, so "a,,b" gives two entries and an empty string
    // gives an empty array.
    int numTokes = tokes.countTokens();
    String[] parsed = new String[tokes.countTokens()];
    for (int i = 0; i < numTokes; i++) {
      parsed[i] = tokes.nextToken();
    }
    return parsed;
  }

  protected String[] parseStdArgs(String[] argv)
    throws ToolException
  {
    int i;
    Vector argsLeft = new Vector();
    for (i = 0; i < argv.length; i++) {
      // Each standard switch and its short form is dropped from the result, and error is called
      // with the matching help, description or version text. Every other argument is kept in
      // order.
      if (argv[i].equals("-help") || argv[i].equals("-h")) {
	error(this.help());
      }
      else if (argv[i].equals("-describe") || argv[i].equals("-d")) {
	error(this.description());
      }
      else if (argv[i].equals("-version") || argv[i].equals("-v")) {
	error(this.version());
      }
      else {
	argsLeft.addElement(argv[i]);
      }
    }
    String[] result = new String[argsLeft.size()];
    argsLeft.copyInto(result);
    return result;
  }

  protected User[] rightsToUsers(String[] rights)
    throws ToolException 
  {
    User[] schemas = new User[rights.length];
    for (int i = 0; i < schemas.length; i++) {
      Schema s = null;
      // PUBLIC matches in any case. Other names are looked up as a schema, then as a role, and
      // fail1 reports NO_SUCH_USER if neither is found.
      if (rights[i].equalsIgnoreCase("PUBLIC")) {
        s = DbmsRealm.thePublicSchema;
      }
      else {
        s = Schema.lookup(rights[i]);
      }
      if (s == null) {
        s = Schema.lookupRole(rights[i]);
      }
      if (s == null) {
        fail1("NO_SUCH_USER", rights[i]);
      }
      schemas[i] = s;
    }
    return schemas;
  }
}
