/*
 * Collects field-access records in four tables, split by instance versus class fields and by
 * getter versus setter. Records are added through the inherited addRecord with each table's
 * getter, and newEntry makes every record a FieldUseInfoEntry. Each table is created only on first
 * request. The count methods read the raw field, so counting never creates an empty table.
 */
package oracle.aurora.ncomp.jvmc;

import java.util.Hashtable;

import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;

public class FieldAccessInfo extends MemberUseInfo 
{
  /**
   * Overrides the factory used when a record is added, so all four tables hold FieldUseInfoEntry
   * objects.
   */
  protected MemberUseInfoEntry newEntry(FieldDefinition definition, int scopeDepth, 
					Identifier className, Identifier nativeMethodName,
					TranslatedMethod method)
  {
    return new FieldUseInfoEntry(definition, scopeDepth, className, nativeMethodName, method);
  }

  /**
   * Stays null until the getter below first runs; the count methods rely on that to report 0
   * without allocating.
   */
  private Hashtable instanceSetters = null;
  public Hashtable getInstanceSetters()
  {
    if (instanceSetters == null)
    {
      instanceSetters = computeInstanceSetters();
    }
    return instanceSetters;
  }

  protected Hashtable computeInstanceSetters() { return new Hashtable(); }

  private Hashtable instanceGetters = null;
  public Hashtable getInstanceGetters()
  {
    if (instanceGetters == null)
    {
      instanceGetters = computeInstanceGetters();
    }
    return instanceGetters;
  }

  protected Hashtable computeInstanceGetters() { return new Hashtable(); }

  private Hashtable classSetters = null;
  public Hashtable getClassSetters()
  {
    if (classSetters == null)
    {
      classSetters = computeClassSetters();
    }
    return classSetters;
  }

  protected Hashtable computeClassSetters() { return new Hashtable(); }

  private Hashtable classGetters = null;
  public Hashtable getClassGetters()
  {
    if (classGetters == null)
    {
      classGetters = computeClassGetters();
    }
    return classGetters;
  }

  protected Hashtable computeClassGetters() { return new Hashtable(); }

  public void addClassGetter(FieldDefinition definition, int scopeDepth, 
			    Identifier className, Identifier nativeMethodName,
			    TranslatedMethod method)
  {
    addRecord(getClassGetters(), definition, scopeDepth, className, nativeMethodName, method);
  }

  public void addClassSetter(FieldDefinition definition, int scopeDepth, 
			    Identifier className, Identifier nativeMethodName,
			    TranslatedMethod method)
  {
    addRecord(getClassSetters(), definition, scopeDepth, className, nativeMethodName, method);
  }

  public void addInstanceGetter(FieldDefinition definition, int scopeDepth, 
			    Identifier className, Identifier nativeMethodName,
			    TranslatedMethod method)
  {
    addRecord(getInstanceGetters(), definition, scopeDepth, className, nativeMethodName, method);
  }

  public void addInstanceSetter(FieldDefinition definition, int scopeDepth, 
			    Identifier className, Identifier nativeMethodName,
			    TranslatedMethod method)
  {
    addRecord(getInstanceSetters(), definition, scopeDepth, className, nativeMethodName, method);
  }

  public int instanceGettersCount() {
    // Reads the field directly: a table never requested counts as 0 without being allocated.
    return instanceGetters == null? 0: getInstanceGetters().size();
  }

  public int instanceSettersCount() {
    return instanceSetters == null? 0: getInstanceSetters().size();
  }

  public int classGettersCount() {
    return classGetters == null? 0: getClassGetters().size();
  }

  public int classSettersCount() {
    return classSetters == null? 0: getClassSetters().size();
  }

  /**
   * Produces e.g. "InstanceGetters: 2.InstanceSetters: 0.ClassGetters: 1.ClassSetters: 0." with no
   * space after each period.
   */
  public String statistics()
  {
    return new StringBuffer().append("InstanceGetters: ").append(instanceGettersCount()).append(".")
                             .append("InstanceSetters: ").append(instanceSettersCount()).append(".")
                             .append("ClassGetters: ").append(classGettersCount()).append(".")
                             .append("ClassSetters: ").append(classSettersCount()).append(".").toString();
  }

  /**
   * Sum of the four counts; still 0 when no table has been created.
   */
  public int totalCount() {
    return   instanceGettersCount()
           + instanceSettersCount()
           + classGettersCount()
           + classSettersCount();
  }

  /**
   * Merges another collector's tables into this one using the inherited add(Hashtable, Hashtable).
   * A null argument is ignored, and a table is created here only if the other side has entries for
   * it.
   */
  public void add(FieldAccessInfo moreInfo)
  {
    if (moreInfo != null)
    {
      if (moreInfo.instanceGettersCount() > 0)
        add(getInstanceGetters(), moreInfo.getInstanceGetters());
      if (moreInfo.instanceSettersCount() > 0)
        add(getInstanceSetters(), moreInfo.getInstanceSetters());
      if (moreInfo.classGettersCount() > 0)
        add(getClassGetters(), moreInfo.getClassGetters());
      if (moreInfo.classSettersCount() > 0)
        add(getClassSetters(), moreInfo.getClassSetters());
    }
  }
 
}
