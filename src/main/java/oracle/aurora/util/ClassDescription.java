package oracle.aurora.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The instance layout of a class as the memory analysis sees it: the size
 * of an instance and the instance fields that hold references. A class is
 * described once; later calls return the same description.
 */
public class
ClassDescription
{
  /**
   * Size in bytes of an instance: the object overhead of the virtual
   * machine plus the size of every instance field, inherited ones included.
   */
  public final int instSize;

  /**
   * The non-primitive instance fields, those of the superclasses first.
   */
  public final Field[] nonPrimFields;

  protected ClassDescription(Class cls) {
    int   size = RuntimeExtensions.getExtensions().classTypeOverhead;
    Vector refs = new Vector();
    Vector chain = new Vector();

    for (Class c = cls; c != null; c = c.getSuperclass())
      chain.insertElementAt(c, 0);
    for (int i = 0; i < chain.size(); i++) {
      Field[] flds = ((Class)chain.elementAt(i)).getDeclaredFields();
      for (int j = 0; j < flds.length; j++) {
        if (Modifier.isStatic(flds[j].getModifiers()))
          continue;
        size += JRIExtensions.getFieldSize(flds[j].getType());
        if (!flds[j].getType().isPrimitive())
          refs.addElement(flds[j]);
      }
    }
    instSize = size;
    nonPrimFields = new Field[refs.size()];
    refs.copyInto(nonPrimFields);
  }

  protected static Hashtable descriptions = new Hashtable();

  public static synchronized ClassDescription describe(Class cls) {
    ClassDescription desc = (ClassDescription) descriptions.get(cls);
    if (desc == null) {
      desc = new ClassDescription(cls);
      descriptions.put(cls, desc);
    }
    return desc;
  }

  /**
   * The description of the class of the object.
   */
  public static ClassDescription describe(Object obj) {
    return describe(obj.getClass());
  }
}
