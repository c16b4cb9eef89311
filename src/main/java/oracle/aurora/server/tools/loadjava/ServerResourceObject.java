/*
 * Server-side object with type code 30, which ServerSchemaObject.create turns into a
 * ResourceHandle; it is named by its external name, and making a synonym grants it to PUBLIC.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.InputStream;

class ServerResourceObject extends ServerSchemaObject {
  
  ServerResourceObject(SchemaObjectFactory aux, LoadJavaOptions opt, 
		       String externalName, InputStream in) {
    super(aux, opt, 30, in, externalName);
  }
  
  String getName() { return getExternalName(); }
  public boolean synonym() { return grant("PUBLIC"); }
  
  boolean genMissing() { return true; }
  boolean addPublish() { return true; }
  
  // Definer's Rights
  boolean definer(boolean value) { return true; }
  
  // Resolver Spec
  boolean resolver(String resolver) { return true; }
  

}
