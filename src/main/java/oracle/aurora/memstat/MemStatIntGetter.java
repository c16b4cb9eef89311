package oracle.aurora.memstat;

/**
 * Generic getter to extract a piece of statistical information
 * from an object.
 */
abstract class MemStatIntGetter {
  /**
   * Implementations extract one integer statistic from a Statistics object.
   */
  abstract int get(Object val);
}
