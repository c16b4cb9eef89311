package oracle.aurora.memstat;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.NoSuchElementException;

import oracle.aurora.util.Cursor;
import oracle.aurora.util.OrderedCollection;

/**
 * A cursor used to report to object references from the static
 * fields of a class.
 */
class FieldsCursor implements Cursor {
  protected Object obj;
  protected Field[] fields;
  protected int idx;

  /*------------------------------------------------------------
   * Constructors
   *------------------------------------------------------------
   */

  protected FieldsCursor() {}

  protected FieldsCursor(Object obj, Field[] fields) {
    this.obj = obj;
    this.fields = fields;
    // Starts before the first field, so next() must succeed before get() or getField() is valid.
    this.idx = -1;
  }

  /*------------------------------------------------------------
   * Protected routines
   *------------------------------------------------------------
   */

  protected void assertValid() {
    if (idx < 0 || idx >= fields.length)
      throw new NoSuchElementException();
  }

  public Object get() {
    // Unlike getField(), this does not check the index first, so an index out of range surfaces as
    // an array index exception rather than NoSuchElementException.
    return get(obj, idx);
  }
  
  protected Object get(Object obj, int index) {
    Object field;
    try {
      field = fields[index].get(obj);
    }
    catch (IllegalAccessException e) {
      // An inaccessible field is reported as null, and callers skip null values, so it drops out
      // of the analysis without an error.
      field = null;
    }
    return field;
  }

  /** Return an array of Field objects corresponding to all the
    * non-primitive static fields declared in the indicated class.
    */
  protected static Field[] getClassFields(Class cls) {
    // Only fields declared by this class itself are seen; inherited statics belong to their own
    // declaring class.
    Field[] flds = cls.getDeclaredFields();
    OrderedCollection foc = new OrderedCollection(flds.length);
    for (int i = 0; i < flds.length; i++) {
      Field field = flds[i];
      if (Modifier.isStatic(field.getModifiers()) &&
          !field.getType().isPrimitive()) {
        foc.append(field);
      }
    }
    // The class object for Field is loaded once and cached in fieldClass so the result can be a
    // typed Field array.
    return (Field[]) foc.getObjects(fieldClass != null ? fieldClass
				      : (fieldClass = loadClass("java.lang.reflect.Field")));
  }

  /*------------------------------------------------------------
   * Public routines
   *------------------------------------------------------------
   */

  /** The field being viewed. */
  public Field getField() {
    assertValid();
    return fields[idx];
  }

  /** The field number of the field being viewed, starting with zero
    * for the first field in the class.
    */
  public int getIndex() {
    return idx;
  }

  /** The class whose fields are being viewed. */
  public Object getObject() {
    return obj;
  }

  public boolean next() {
    if (idx+1 >= fields.length) {
      return false;
    }
    else {
      idx ++;
      return true;
    }
  }

  public void reset() {
    idx = -1;
  }
  
  static Class fieldClass;

    static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      // A missing class is turned into an Error, so callers need not handle a checked exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
