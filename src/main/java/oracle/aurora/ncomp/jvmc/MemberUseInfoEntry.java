/*
 * Holds one field's use record: its constant-pool index, its real and versioned names, a
 * translated method, and how many uses were counted.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;

class MemberUseInfoEntry {
  FieldDefinition field;
  int poolIndex;
  Identifier name;  // The real name
  Identifier alias; // The versioned name.
  TranslatedMethod method;
  int count;

  MemberUseInfoEntry (FieldDefinition field, int poolIndex,
		       Identifier name, Identifier alias, TranslatedMethod method) {
    this.field= field;
    this.poolIndex= poolIndex;
    this.name= name;
    this.alias= alias;
    this.method= method; }

  }
