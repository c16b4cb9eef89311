package oracle.aurora.util;

/**
 * Provide additional functions for Random number generation.
 */

public class Random extends java.util.Random
{
  public Random() { super(); }
  public Random(long seed) { super(seed); }

  /**
   * Normal distribution with mean and standard deviation.
   */
  public double nextGaussian(double mean, double stdDev) {
    return mean + nextGaussian()*stdDev; }

  /**
   * Normal distribution with mean and standard deviation.
   */
  public int nextGaussian(int mean, int stdDev) {
    // Result is rounded to the nearest int.
    return mean + (int) Math.round(nextGaussian()*stdDev); }

  /**
   * Absolute value of a normal sample with mean and standard deviation.
   */
  public int nextGaussianCardinal(int mean, int stdDev) {
    // Folding negatives makes this no longer normal; mean 0 gives a half-normal.
    return Math.abs(mean + (int) Math.round(nextGaussian()*stdDev)); }

  /**
   * Coin flip with specified probability of success.
   */
  public boolean nextBinary(float prob) {
    return nextFloat() < prob; }

  /**
   * Uniform random over [start,end].
   */
  public int nextUniform(int start, int end) {
    // Modulo bias makes values not exactly uniform; end-start+1 must not be zero.
    return start + Math.abs(nextInt()%(end-start+1)); }

  /**
   * Uniform random over [0,end].
   */
  public int nextUniform(int end) {
    return Math.abs(nextInt() % (end+1)); }

  /**
   * Uniform random over [start,end].
   */
  public long nextUniform(long start, long end) {
    return start + Math.abs(nextLong()%(end-start+1L)); }

  /**
   * Uniform random over [0,end].
   */
  public long nextUniform(long end) {
    return Math.abs(nextLong() % (end+1L)); }

  /**
   * Exponential with the given rate.
   */
  public double nextPoissonEvent(double rate) {
    // 1.0-nextDouble() lies in (0,1], so the log is finite; mean gap is 1/rate.
    return -Math.log(1.0-nextDouble())/rate; }
}
