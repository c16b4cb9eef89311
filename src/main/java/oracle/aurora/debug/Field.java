/*
 * A field or method of a class as the database's VM lists it (Agent.getMethods).
 */
package oracle.aurora.debug;

class Field {
  String name;
  String signature;
  int slot;
}
