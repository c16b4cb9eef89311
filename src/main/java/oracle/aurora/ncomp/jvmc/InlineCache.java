package oracle.aurora.ncomp.jvmc;

/** Allocates inline cache slots for a translated class and keeps
    statistics over all caches. */
public class InlineCache
{
  static int PIC_ENTRY_SIZE = 3;
  static int PIC_SIZE = 5;
  static int PIC_ACCOUNTING_SIZE = 1;
  static int MIC_SIZE = 2;
  static int CLASS_IC_ENTRY_SIZE = 1;
  static int CLASS_IC_SIZE = 3;
  static int STATIC_ACCESSOR_CACHE_SIZE = 2;
  static int INSTANTIATION_CACHE_SIZE = 1;
  static int JNI_FPTR_CACHE_SIZE = 1;
  static int VTBL_ENTRY_SIZE = 2;

  private int here;

  static long totalSize;
  static int count;
  static int maxSize;

  /** Return the size of the allocated cache so far */
  int size() {return here;}

  /** Reserve the given number of slots and return the offset of the first one */
  int allocateIC(int slots) {
    // A bump allocator: it returns the current end and advances it. Slots are never freed, and
    // size() equals the total reserved.
    int here = this.here;
    this.here += slots;
    return here;
  }

  int allocatePIC() {
    // Five entries of three slots plus one accounting slot comes to 16 slots.
    return allocateIC(PIC_SIZE * PIC_ENTRY_SIZE + PIC_ACCOUNTING_SIZE);
  }

  int allocateClassIC() {
    return allocateIC(CLASS_IC_SIZE * CLASS_IC_ENTRY_SIZE);
  }

  int allocateMIC() {
    return allocateIC(MIC_SIZE);
  }

  int allocateStaticAccessorCache() {
    return allocateIC(STATIC_ACCESSOR_CACHE_SIZE);
  }

  /**
   * Double-width values take two accessor caches, which is 4 slots.
   */
  int allocateStaticAccessorDoubleCache() {
    return allocateIC(2 * STATIC_ACCESSOR_CACHE_SIZE);
  }

  int allocateInstantiationCache() {
    return allocateIC(INSTANTIATION_CACHE_SIZE);
  }

  int allocateJniFptrCache() {
    return allocateIC(JNI_FPTR_CACHE_SIZE);
  }

  int allocateVtbl(int entries) {
    return allocateIC(entries * VTBL_ENTRY_SIZE);
  }

  /** Add the size of the given cache to the global statistics */
  public static void updateStatistics(InlineCache cache) {
    count++;
    int size = cache.size();
    totalSize += (long) size;
    if (size > maxSize) {
      maxSize = size;
    }
  }

  public void updateStatistics() {
    updateStatistics(this);
  }

  /**
   * With count zero, the average is 0/0 in floating point and prints as NaN.
   */
  public static String statistics() {
    return "{inlineCaches: count=" + count +
      " maxSize=" + maxSize +
      " totalSize=" + totalSize +
      " averageSize=" + (1.0 * totalSize / count) +
      " }";
  }
}
