package oracle.aurora.memstat;

/**
 * Generic getter to extract a piece of statistical information
 * from an object.
 */
abstract class MemStatDoubleGetter {
  /**
   * Implementations extract one numeric statistic from a Statistics object.
   */
  abstract double get(Object val);
}
