/*
 * Marks a translated method as an instance method and records whether it is known to implement an
 * interface method and its vtable offset, which stays NOT_IN_VTB (-1) until it is set.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.FieldDefinition;

public class InstanceMethod extends TranslatedMethod {
  /**
   * False until the setter is called.
   */
  private boolean knownToImplementInterfaceMethodFlag;

  public InstanceMethod (FieldDefinition fd, TranslatedClass tc) {
    super (fd, tc);
  }

  public InstanceMethod (FieldDefinition fd, int methodNum, TranslatedClass tc) {
    super (fd, methodNum, tc);
  }

  public boolean knownToImplementInterfaceMethod() {
    return knownToImplementInterfaceMethodFlag;
  }

  public void knownToImplementInterfaceMethod(boolean b) {
    knownToImplementInterfaceMethodFlag = b;
  }

  public boolean isInstanceMethod() {
    return true;
  }

  public static final int NOT_IN_VTB = -1;

  private int virtualTableOffset = NOT_IN_VTB;
  /** Offset in vtbl on all classes for dynamic dispatch */
  public void setVirtualTableOffset(int offset) {
    virtualTableOffset = offset;
  }
  public int getVirtualTableOffset() {
    return virtualTableOffset;
  }
}
