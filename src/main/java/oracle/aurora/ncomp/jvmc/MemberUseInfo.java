/*
 * Counts uses of fields in hashtables keyed by FieldDefinition, each holding one
 * MemberUseInfoEntry per field, and merges one such table into another.
 */
package oracle.aurora.ncomp.jvmc;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;

public
class MemberUseInfo {

  protected
  MemberUseInfoEntry newEntry
    (FieldDefinition field, int poolIndex,
     Identifier qualvar, Identifier name,
     TranslatedMethod m)
    { return new MemberUseInfoEntry (field, poolIndex, qualvar, name, m); }

  protected
  void addRecord (Hashtable table,
		  FieldDefinition field, int poolIndex,
		  Identifier qualvar, Identifier name,
		  TranslatedMethod m) {
    // The first call for a field creates its entry; later calls only raise count, keeping the
    // first pool index, names and method.
    MemberUseInfoEntry record= (MemberUseInfoEntry)table.get(field);
    if (record == null) {
      record= newEntry (field, poolIndex, qualvar, name, m); }
    record.count++;
    if (table.get(field) == null) {
      table.put (field, record); }
    return; }

  protected
  void add (Hashtable into, Hashtable add) {
    if (add.size() > 0) {
      Enumeration en= add.elements ();
      while (en.hasMoreElements()) {
        MemberUseInfoEntry record= (MemberUseInfoEntry)en.nextElement();
        // Each merged entry adds one to the target's count, whatever its own count; name and alias
        // are passed back in the order newEntry stores them.
        addRecord (into, record.field, record.poolIndex, record.name,
		   record.alias, record.method); }}
    return; }
  }
