/*
 * Streams the stored contents of a named object from a database schema to an output stream. The
 * constructor resolves the schema and handle and opens the input, and dump then copies it.
 */
package oracle.aurora.server.tools.dumpclass;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.aurora.rdbms.ClassHandle;
import oracle.aurora.rdbms.Handle;
import oracle.aurora.rdbms.Schema;
import oracle.aurora.util.StreamUtils;

public class ObjectDumper {

  String name;
  OutputStream output;
  InputStream input;
  Handle hndl;
  Schema schema = null;

  ObjectDumper(String oname, String sname, OutputStream outs, int type)
      throws IOException, ClassNotFoundException {
    name = oname;
    output = outs;
    if (sname != null) {
      schema = Schema.lookup(sname);
    } else {
      schema = Schema.currentSchema();
    }
    // Without a schema name, the current schema is used; a name that does not resolve fails with
    // ClassNotFoundException.
    hndl = Handle.lookup(oname, schema, type, true);
    if (hndl == null) {
      throw new ClassNotFoundException("Dumping " + oname + " from schema " +
                                      schema.toString() + " with type " + type);
    }
    // For type 29, the handle is read through ClassHandle's untransformed stream.
    if (type == 29) {
      input = ((ClassHandle)hndl).untransformedInputStream();
    } else {
      input = hndl.inputStream();
    }
  }

  public int dump() throws IOException {
    int trans = 0;
    int size = input.available();
    trans = StreamUtils.copyStream(input, output, true);
    // Returns the count available() reported before copying minus the count copyStream returns.
    return size - trans;
  }
}
