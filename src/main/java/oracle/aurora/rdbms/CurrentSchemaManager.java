package oracle.aurora.rdbms;

/**
 * CurrentSchemaManager lets certain powerful classes change the effective
 * schema and later restore it. This functionality is restricted to
 * extenders of this class from the SYS schema.
 */
public abstract class CurrentSchemaManager {
  /**
   * Tear down the current schema that was established earlier by a call to
   * <tt>pushSchema</tt>, popping back to the schema saved at that time.
   * There is no check to make sure
   * you are in a schema entered into by a call to pushSchema.
   * @param was parameter saved when pushSchema was called, or the
   *        result of intervening pushSchema calls.
   */
  protected final void __popSchema(int was) {
    // The check is on the schema that defines the runtime subclass, so a subclass loaded outside
    // SYS is refused even though these methods are final.
    if (ClassHandle.lookup(getClass()).schema() != DbmsRealm.theSystemSchema)
      throw new SecurityException("Only allowed from SYS schema");
    DbmsJava.popEffectiveUser(was);
    
  }

  /**
   * Analogue to popSchema(int) with schema representation encapsulated in an
   * instance of the Schema class, defined in this package.
   */
  protected final void __popSchema(Schema was) {
    if (ClassHandle.lookup(getClass()).schema() != DbmsRealm.theSystemSchema)
      throw new SecurityException("Only allowed from SYS schema");
   
    DbmsJava.popEffectiveUser(was.ownerNumber());

  }

  /**
   * Change the current schema for security purposes to schema s.
   * There is no check that s is a valid schema number, or to
   * ensure that pushSchema is called in a balanced way with popSchema.
   * @param s the schema ordinal to push.
   * @return the schema number that is effective prior to this call.
   */
  protected final int __pushSchema(int s) {
    if (ClassHandle.lookup(getClass()).schema() != DbmsRealm.theSystemSchema)
      throw new SecurityException("Only allowed from SYS schema");
   
    // currentSchema
    Schema current = Schema.currentSchema();
    // make the new schema the effective user
    DbmsJava.pushEffectiveUser(s);
    // Returns the owner number saved before the push; passing it to __popSchema restores that
    // user.
    return current.ownerNumber();
  }

  /**
   * Analogue to pushSchema(int) with schema representation encapsulated in an
   * instance of the Schema class, defined in this package.
   */
  protected final Schema __pushSchema(Schema s) {
    // The current schema must be read before pushing, otherwise the value returned would be the
    // new schema.
    if (ClassHandle.lookup(getClass()).schema() != DbmsRealm.theSystemSchema)
      throw new SecurityException("Only allowed from SYS schema");
    // record the current schema
    Schema current= Schema.currentSchema();
    // change to the new schema
    DbmsJava.pushEffectiveUser(s.ownerNumber());
    return current;
  }
 
  /**
   * Reauthorize through DbmsJava.kpoReauth; restricted to classes from the
   * SYS schema.
   */
  protected final int __reauthorize(ReauthHolder h, int nup, int priv) {
    if (ClassHandle.lookup(getClass()).schema() != DbmsRealm.theSystemSchema) 
       throw new SecurityException("Only allowed from SYS schema");
    return DbmsJava.kpoReauth(h,nup,priv);
  }
}
