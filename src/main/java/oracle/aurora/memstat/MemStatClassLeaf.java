package oracle.aurora.memstat;

import java.io.IOException;
import java.io.Writer;

import oracle.aurora.memstat.html.TableFormatter;
import oracle.aurora.util.ClassDescription;

/**
 * Statistics on memory usage by allocated instances of a class.
 * One instance of this object is created for each leaf class,
 * i.e. for each class whose instances are abstracted as leaf
 * objects.
 *
 */
public class MemStatClassLeaf extends MemStatLeaf {
  protected int[] nObjects;

  /** Create the object to hold statistics about the indicated leaf type.
    */
  protected MemStatClassLeaf(Class type) {
    super(type);
    nObjects = new int[MemStat.N_MEM_TYPES];
  }

  public int compareTo(Object o2) {
    MemStatLeaf leaf = (MemStatLeaf) o2;
    return super.compareTo(leaf); 
  }
  
  /** The total number of instances sampled of each memory type. */
  public int[] getNObjects() {
    try {
      // Returns a copy, so callers cannot change the stored counts.
      return (int[]) nObjects.clone();
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /** The total size in bytes of the sampled instances, for each
    * memory type.
    */
  public int[] getTotalSize() {
    // All instances of a class share one size, so the total is the count times the instance size;
    // for example 3 objects of 16 bytes give 48.
    return scale(getNObjects(), ClassDescription.describe(type).instSize);
  }

  /** Gather statistics on the indicated object. */
  protected void sample(Object obj) {
    super.sample(obj);
    nObjects[MemStat.memtype(obj)] ++;
  }

  /** Write the trailer fields for a leaf statistics report onto the
    * indicated output.
    */
  protected void writeHTMLTrailer(Writer w) throws IOException {
    int sz = ClassDescription.describe(type).instSize;
    int[] szs = new int[MemStat.N_MEM_TYPES];
    // Rendered while szs is still all zeros, giving the zero standard-deviation cell.
    String zStr = MemStat.memTypeString(szs);
    for (int i = 0; i < MemStat.N_MEM_TYPES; i++)
      szs[i] = sz;
    String szStr = MemStat.memTypeString(szs);
    w.write("<td>"+szStr+"</td><td>"+szStr+"</td><td>"+
	    szStr+"</td><td>"+zStr+"</td>");
  }
  
  protected void writeHTMLTrailer(TableFormatter tab) {
    String sizeString = "<br>";
    // Fills twelve blank cells, one per memory type for each of the four trailer statistics.
    for (int i = 0; i < 12; i++)
      tab.addCell(sizeString, "right");
    }

  /** Rethrow the indicated throwable without declaring it. */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The unchecked cast lets a checked exception pass out without being declared; the return type
    // only lets callers write throw.
    throw (T) thrown;
  }
}
