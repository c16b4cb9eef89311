package oracle.aurora.util;

import java.io.IOException;
import java.io.Writer;

/**
* Maintains simple statistics, like best and worst case, expected value and standard deviation.
*/
public class Statistics implements Cloneable {

  /**
   * nSamples gates every accessor, so minimum and maximum are meaningless while it is zero.
   */
  protected int nSamples;
  protected double minimum;
  protected double maximum;
  protected double accum;
  protected double squares;

  public Statistics copy () {
    try {
      return (Statistics)clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("clone error");
    }
  }

  /**
   * Holds this object's lock while cloning, so a copy never mixes fields from a concurrent
   * sampleSync.
   */
  public synchronized Statistics copySync () {
    return copy();
  }

  /**
  * resets the instance data
  */
  public void reset () {
    nSamples = 0;
    squares = 0;
    accum = 0;
    maximum = 0;
    minimum = 0;
  }

  /**
  * Rolls figures in "s" into this statistics object.
  */
  public void accumulate (Statistics s) {
    // An empty source is skipped so its zero minimum and maximum cannot overwrite real extremes.
    if (s.nSamples == 0)
      return;
    nSamples += s.nSamples;
    accum += s.accum;
    squares += s.squares;
    // If this object had no samples before, it takes the source's extremes directly instead of
    // comparing with its stale zeros.
    if (nSamples > s.nSamples) {
      if (s.minimum < minimum)
        minimum = s.minimum;
      if (s.maximum > maximum)
        maximum = s.maximum;
    }
    else {
      minimum = s.minimum;
      maximum = s.maximum;
    }
  }

  /**
  * Record datum as a new sample value.
  */
  public void sample (double datum) {
    nSamples++;
    accum += datum;
    squares += datum * datum; 
    // The first sample sets both extremes; later samples only widen them.
    if (nSamples > 1) {
      if (datum < minimum)
        minimum = datum;
      if (datum > maximum)
        maximum = datum;
    }
    else {
      minimum = datum;
      maximum = datum;
    }
  }

  /**
   * Only the *Sync methods lock, so mixing them with the plain methods across threads gives no
   * consistency.
   */
  public synchronized void sampleSync (double datum) {
    sample(datum);
  }

  /**
  * Returns the total number of samples sampled so far.
  */
  public int nSamples () {
    return nSamples;
  }

  /**
  * Returns the sum of the samples sampled so far.
  */
  public double total () {
    return accum;
  }

  /**
  * Returns the minimum sample value so far, Double.NaN if none have been sampled.
  */
  public double minimum () {
    return nSamples > 0? minimum : Double.NaN;
  }

  /**
  * Returns the maximum sample value so far, Double.NaN if none have been sampled.
  */
  public double maximum () {
    return nSamples > 0? maximum : Double.NaN;
  }

  /**
  * Returns the expected value of the samples so far, Double.NaN if
  * none have been sampled.
  */
  public double mean () {
    return nSamples > 0? accum / nSamples : Double.NaN;
  }

  /**
  * Returns the variance of the samples so far, 
  * Double.NaN if none have been sampled.
  */
  public double variance () {
    if (nSamples == 0) 
      return Double.NaN;
    double mean = mean();
    // Expands sum((x - mean)^2) / n; for samples 1 and 3: (10 - 2*4*2 + 2*4) / 2 = 1.
    return (squares - 2 * accum * mean + nSamples * mean * mean) / nSamples;
  }

  /**
  * Returns the stdDev of the samples so far, 
  * Double.NaN if none have been sampled.
  */
  public double stdDev () {
    return nSamples > 0? Math.sqrt(variance()) : Double.NaN;
  }

  /**
  * Dump a description of this object to the character stream 'w'
  */
  public void dump (Writer w) throws IOException {
    w.write(
    "Stats\n" +
    "  nSamples: " + nSamples() + "\n" + 
    "  minimum: " + minimum() + "\n" + 
    "  maximum: " + maximum() + "\n" + 
    "  mean: " + mean() + "\n" + 
    "  stdDev: " + stdDev()
    );
  }

  public synchronized void dumpSync (Writer w) throws IOException {
    dump(w);
  }
}
