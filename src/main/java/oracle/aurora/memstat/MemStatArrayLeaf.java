package oracle.aurora.memstat;

import oracle.aurora.memstat.html.TableFormatter;
import oracle.aurora.util.JRIExtensions;
import oracle.aurora.util.Statistics;

/**
 * Statistics on memory usage of allocated arrays.
 *
 */
public class MemStatArrayLeaf extends MemStatLeaf {
  protected int slotSize;
  protected Statistics[] stats;

  /** Create the object to hold statistics about the indicated leaf type.
    */
  protected MemStatArrayLeaf(Class type) {
    super(type);
    // Sizes are sampled as element counts and converted to bytes by multiplying by this slot size.
    slotSize = JRIExtensions.getFieldSize(type.getComponentType());
    stats = new Statistics[MemStat.N_MEM_TYPES];
    for (int i = 0; i < MemStat.N_MEM_TYPES; i++)
      stats[i] = new Statistics();
  }

  public int compareTo(Object o2) {
    MemStatLeaf leaf = (MemStatLeaf) o2;
    return super.compareTo(leaf); 
  }
  
  /** The maximum-sized array size observed, for each memory type */
  public int[] getMaximumSize() {
    // Each statistic is kept in elements; for example a maximum of 10 elements with 4-byte slots
    // reports 40 bytes.
    return scale(MemStat.memTypeValue(MemStat.maximumGetter, stats), slotSize);
  }

  /** The mean size observed for arrays, for each memory type */
  public double[] getMeanSize() {
    return scale(MemStat.memTypeValue(MemStat.meanGetter, stats), slotSize);
  }

  /** The minimum-sized array size observed, for each memory type */
  public int[] getMinimumSize() {
    return scale(MemStat.memTypeValue(MemStat.minimumGetter, stats), slotSize);
  }

  /** The total number of instances sampled of each memory type. */
  public int[] getNObjects() {
    // Counts are not scaled, since they are numbers of arrays rather than sizes.
    return MemStat.memTypeValue(MemStat.nSamplesGetter, stats);
  }


  /** The size in bytes of an array slot. */
  public int getSlotSize() {
    return slotSize;
  }

  /** The standard deviation of the sizes observed, for each
    * memory type */
  public double[] getStdDevSize() {
    return scale(MemStat.memTypeValue(MemStat.stdDevGetter, stats), slotSize);
  }

  /** The total size in bytes of the sampled arrays, for each
    * memory type.
    */
  public int[] getTotalSize() {
    return scale(MemStat.memTypeValue(MemStat.totalGetter, stats), slotSize);
  }

  /** Gather statistics on the indicated object. */
  public void sample(Object obj) {
    super.sample(obj);
    // The memtype code indexes stats directly, so it must lie between 0 and N_MEM_TYPES-1.
    stats[MemStat.memtype(obj)].sample(JRIExtensions.getArrayLength(obj));
  }

  /** Write the trailer fields for a leaf statistics report onto the
    * indicated output.
    */
  protected void writeHTMLTrailer(TableFormatter tab) {
    tab.addCell(MemStat.memTypeString(getMinimumSize()));
    tab.addCell(MemStat.memTypeString(getMaximumSize()));
    tab.addCell(MemStat.memTypeString(getMeanSize()));
    tab.addCell(MemStat.memTypeString(getStdDevSize()));
  }
}
