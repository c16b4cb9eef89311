/*
 * Holds one entry of a method's exception table and marks its protected range in the instruction
 * flow. The constructor reads the entry's four 16-bit fields, and insertTryBlockMarkers turns the
 * start and end pcs into linked TryBlockBegin/TryBlockEnd markers. compareTo lets entries be
 * sorted by start pc.
 */
package oracle.aurora.ncomp.jvmc;

import java.io.DataInputStream;
import java.io.IOException;

public class ExceptionTableInfo implements Sortable
{
  private short startPc;
  private short endPc;
  private short handlerPc;
  private short catchType;

  public ExceptionTableInfo (DataInputStream in) throws IOException
  {
      // Reads in class-file order: start pc, end pc, handler pc, then the constant-pool index of
      // the caught class.
      startPc = (short) in.readUnsignedShort();
      endPc = (short) in.readUnsignedShort();
      handlerPc = (short) in.readUnsignedShort();
      catchType = (short) in.readUnsignedShort();
  }

  public void insertTryBlockMarkers(InstructionFlow flow)
  {
    Instruction[] instructions = flow.getCode().getInstructionMap();
    // A catch type of 0 means the entry catches every exception, so Utilities.classMacroName is
    // consulted only for a real class index.
    if (getCatchType() != 0)
    {
      Utilities.classMacroName(flow, getCatchType());
    }
    TryBlockBegin begin = new TryBlockBegin(this, instructions[getStartPc()]);
    TryBlockEnd end = new TryBlockEnd(instructions[getEndPc()]);
    // Begin and end are linked to each other before either is inserted.
    begin.setEnd(end);
    end.setBegin(begin);
    begin.insert();
    // The end marker is inserted only when the begin marker attached, so a range never gets an end
    // without its begin.
    if (begin.isAttached())
    {
      end.insert();
    }
  }

  public void setStartPc(short value) {
    startPc = value;
  }
  public short getStartPc() {
    return startPc;
  }

  public int compareTo(Sortable that)
  {
    // Orders by ascending start pc; the difference of two shorts fits in an int, so the
    // subtraction cannot overflow.
    return getStartPc() - ((ExceptionTableInfo) that).getStartPc();
  }

  public void setEndPc(short value) {
    endPc = value;
  }
  public short getEndPc() {
    return endPc;
  }
  public void setHandlerPc(short value) {
    handlerPc = value;
  }
  public short getHandlerPc() {
    return handlerPc;
  }
  public void setCatchType(short value) {
    catchType = value;
  }
  public short getCatchType() {
    return catchType;
  }

  public void dump() {
    System.out.println(new StringBuffer().append("      startPc = ").append(startPc).toString());
    System.out.println(new StringBuffer().append("      endPc = ").append(endPc).toString());
    System.out.println(new StringBuffer().append("      handlerPc = ").append(handlerPc).toString());
    System.out.println(new StringBuffer().append("      catchType = ").append(catchType).toString());
  }
}
