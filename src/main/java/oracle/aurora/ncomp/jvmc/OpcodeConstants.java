/*
 * Merges both inherited constant sets under one name and adds nothing of its own.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Constants;

interface OpcodeConstants extends Constants, JVMTypeDomainConstants {
  
} /* End interface OpcodeConstants. */
