/*
 * Holds a snapshot of hash-table figures that DynaHash.getStats fills by walking its bucket chain;
 * counts and capacities are totals, and each mean/sigma pair is the average and standard deviation
 * of a per-bucket or per-element sample, which print writes out as one labelled text block.
 */
package oracle.aurora.util;

import java.io.PrintWriter;

public class DynaHashStats {
  public int dirSize;
  public int buckets;
  public int fixedBuckets;
  public int overflowBuckets;
  public int fixedBucketSize;
  /**
   * Sampled only from buckets whose table length differs from 2^bPower.
   */
  public float meanOverflowBucketSize;
  public float sigmaOverflowBucketSize;
  /**
   * Equals the dictionary's fillLimit, e.g. bPower 8 and fill 0.7 give (int)(0.7 * 256) = 179.
   */
  public int fixedBucketCapacity;
  public float meanOverflowBucketCapacity;
  public float sigmaOverflowBucketCapacity;
  public int totalSize;
  public int fixedSize;
  public int overflowSize;
  /**
   * Sum of fixedBuckets * fixedBucketCapacity and the truncated total of each overflow bucket's
   * length * fillFactor.
   */
  public int capacity;
  public int fixedCapacity;
  public int overflowCapacity;

  /**
   * Buckets divided by directory entries; several entries can share one bucket, so 3 buckets
   * behind 8 entries give 0.375.
   */
  public float dirUtilization;
  /**
   * Each bucket contributes size / (table length * fillFactor), so 1.0 means a bucket sits exactly
   * at its fill threshold.
   */
  public float meanUtilization;
  public float meanFixedUtilization;
  public float meanOverflowUtilization;
  public float sigmaUtilization;
  public float sigmaFixedUtilization;
  public float sigmaOverflowUtilization;

  /**
   * Each bucket samples its deleted-slot count over its table length, e.g. 26 deleted slots in 256
   * give about 0.1.
   */
  public float meanDeleted;
  public float sigmaDeleted;

  /**  Probe length for successful find of key */
  public float meanSuccProbeLength;
  public float sigmaSuccProbeLength;

  /** Probe length for unsuccessful find for a new key */
  public float meanFailProbeLength;
  public float sigmaFailProbeLength;

  public void print(PrintWriter out) {
    out.println("Stats:"
       + "\n\tdirSize:                    " + dirSize
       + "\n\tbuckets:                    " + buckets
       + "\n\tfixedBuckets:               " + fixedBuckets
       + "\n\toverflowBuckets:            " + overflowBuckets
       + "\n\tfixedBucketSize:            " + fixedBucketSize
       + "\n\tmeanOverflowBucketSize:     " + meanOverflowBucketSize
       + "\n\tsigmaOverflowBucketSize:    " + sigmaOverflowBucketSize
       + "\n\tfixedBucketCapacity:        " + fixedBucketCapacity
       + "\n\tmeanOverflowBucketCapcity:  " + meanOverflowBucketCapacity
       + "\n\tsigmaOverflowBucketCapcity: " + sigmaOverflowBucketCapacity
       + "\n\ttotalSize:                  " + totalSize
       + "\n\tfixedSize:                  " + fixedSize
       + "\n\toverflowSize:               " + overflowSize
       + "\n\tcapcity:                    " + capacity
       + "\n\tfixedCapacity:              " + fixedCapacity
       + "\n\toverflowCapcity:            " + overflowCapacity
       + "\n\tdirUtilization:             " + dirUtilization
       + "\n\tmeanUtilization:            " + meanUtilization
       + "\n\tmeanFixedUtilization:       " + meanFixedUtilization
       + "\n\tmeanOverflowUtilization:    " + meanOverflowUtilization
       + "\n\tsigmaUtilization:           " + sigmaUtilization
       + "\n\tsigmaFixedUtilization:      " + sigmaFixedUtilization
       + "\n\tsigmaOverflowUtilization:   " + sigmaOverflowUtilization
       + "\n\tmeanDeleted:                " + meanDeleted
       + "\n\tsigmaDeleted:               " + sigmaDeleted
       + "\n\tmeanSuccProbeLength:        " + meanSuccProbeLength
       + "\n\tsigmaSuccProbeLength:       " + sigmaSuccProbeLength
       + "\n\tmeanFailProbeLength:        " + meanFailProbeLength
       + "\n\tsigmaFailProbeLength:       " + sigmaFailProbeLength
    );
  }
}
