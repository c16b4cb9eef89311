/*
 * Handle whose name, schema and type are filled in by init after construction, so one instance can
 * be refilled; toString shows all three.
 */
package oracle.aurora.rdbms;

class KeyHandle extends Handle {

  int type;

  KeyHandle() {
    super(null, null, 0, null);
  }

  public int type() {
    return type;
  }

  void init(String name, Schema schema, int type) {
    this.name = name;
    this.schema = schema;
    this.type = type;
  }

  public String toString() {
    return "<Key Handle: "
      + name + "|"
      + schema + "|"
      + type + ">";
  }

}
