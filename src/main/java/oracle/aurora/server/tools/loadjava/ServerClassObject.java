/*
 * Server-side class object whose name is either given to the constructor or parsed lazily from the
 * class bytes by a CommonClassObject helper, which also performs missing-class generation. The
 * type code passed up is always 29, and the helper is built once and reused.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.IOException;
import java.io.InputStream;

class ServerClassObject extends ServerSchemaObject {

  String name;
  CommonClassObject helper;

  ServerClassObject(SchemaObjectFactory factory,
              LoadJavaOptions opt,
              String externalName,
              InputStream in)
              throws IOException {
    super(factory, opt, 29, in, externalName);
  }

  // no input stream; the given name is used as the class name
  ServerClassObject(SchemaObjectFactory factory,
              LoadJavaOptions opt,
              String name)
              throws IOException {
    super(factory, opt, 29, null, name);
    this.name = name;
  }

  CommonClassObject getClassHelper() {
    if (helper ==  null) {
      helper = new CommonClassObject(this);
    }
    return helper;
  }

  public  String getName() {
    if (name == null) {
      // A repeatable stream is read here, so parsing the name does not use up the data still
      // needed for the MD5 and the LOB load.
      name = getClassHelper().getClassName(getRepeatableInputStream());
    }
    return name;
  }

  boolean doCreate() {
    return super.doCreate();
  }

  public boolean genMissing() {
    return getClassHelper().genMissing();
  }

  public boolean addPublish() {
    return getClassHelper().genMissing();
  }
}
