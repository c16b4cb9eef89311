package oracle.aurora.ncomp.jvmc;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;

/**
 * The methods called by a method, or by the methods of a class, one table per kind of call
 * (virtual, special, static, interface), each keyed by the called method's FieldDefinition.
 * A private header builds a call macro for each entry (see XrefMethodInvocationBuilder).
 */
public class MethodCallInfo extends MemberUseInfo
{
  /**
   * Each of the four tables is created only when first requested; the count methods test the field
   * for null so they do not create a table just to report zero.
   */
  private Hashtable virtualCalls = null;
  public Hashtable getVirtualCallsTable()
  {
    if (virtualCalls == null)
      virtualCalls = new Hashtable();
    return virtualCalls;
  }

  private Hashtable specialCalls = null;
  public Hashtable getSpecialCallsTable()
  {
    if (specialCalls == null)
      specialCalls = new Hashtable();
    return specialCalls;
  }

  private Hashtable staticCalls = null;
  public Hashtable getStaticCallsTable()
  {
    if (staticCalls == null)
      staticCalls = new Hashtable();
    return staticCalls;
  }

  private Hashtable interfaceCalls = null;
  public Hashtable getInterfaceCallsTable()
  {
    if (interfaceCalls == null)
      interfaceCalls = new Hashtable();
    return interfaceCalls;
  }

  public void addVirtualCall(FieldDefinition method, int poolIndex,
			     Identifier name, Identifier alias, TranslatedMethod caller)
  {
    addRecord(getVirtualCallsTable(), method, poolIndex, name, alias, caller);
  }

  public void addSpecialCall(FieldDefinition method, int poolIndex,
			     Identifier name, Identifier alias, TranslatedMethod caller)
  {
    addRecord(getSpecialCallsTable(), method, poolIndex, name, alias, caller);
  }

  public void addStaticCall(FieldDefinition method, int poolIndex,
			    Identifier name, Identifier alias, TranslatedMethod caller)
  {
    addRecord(getStaticCallsTable(), method, poolIndex, name, alias, caller);
  }

  public void addInterfaceCall(FieldDefinition method, int poolIndex,
			       Identifier name, Identifier alias, TranslatedMethod caller)
  {
    addRecord(getInterfaceCallsTable(), method, poolIndex, name, alias, caller);
  }

  private static int size(Hashtable table) {
    return table == null ? 0 : table.size();
  }

  /**
   * The number of methods called.
   */
  public int totalCount() {
    return size(virtualCalls) + size(specialCalls) + size(staticCalls) + size(interfaceCalls);
  }

  private static int callSites(Hashtable table) {
    int sites = 0;
    if (table != null)
      for (Enumeration e = table.elements(); e.hasMoreElements();)
	sites += ((MemberUseInfoEntry) e.nextElement()).count;
    return sites;
  }

  /**
   * The number of calls made, each of which makes the calling method no leaf of the call tree.
   */
  public int getNonLeafCallSiteCount() {
    return callSites(virtualCalls) + callSites(specialCalls)
      + callSites(staticCalls) + callSites(interfaceCalls);
  }

  /**
   * A null argument is ignored, and empty or never-created source tables are skipped so no empty
   * target tables get created.
   */
  public void add(MethodCallInfo moreInfo)
  {
    if (moreInfo != null)
    {
      if (size(moreInfo.virtualCalls) > 0)
        add(getVirtualCallsTable(), moreInfo.virtualCalls);
      if (size(moreInfo.specialCalls) > 0)
        add(getSpecialCallsTable(), moreInfo.specialCalls);
      if (size(moreInfo.staticCalls) > 0)
        add(getStaticCallsTable(), moreInfo.staticCalls);
      if (size(moreInfo.interfaceCalls) > 0)
        add(getInterfaceCallsTable(), moreInfo.interfaceCalls);
    }
  }
}
