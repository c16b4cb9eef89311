/*
 * Parses the body of a class-file Code attribute from a byte stream. It reads max stack, max
 * locals, the code bytes and the exception table, and the getters and setters expose each part.
 */
package oracle.aurora.ncomp.jvmc;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import oracle.aurora.ncomp.java.Constants;

public class CodeAttribute implements Constants {
  public int attributeLength;
  private short     maxStack;
  private short     maxLocals;
  private int       codeLength;
  private byte[]    code;
  private short     exceptionTableLength;
  private ExceptionTableInfo[] exceptionTable;
  private short     attributesCount;

  public void setMaxStack(short value) { maxStack = value; }
  public short getMaxStack()           { return maxStack; }
  public void setMaxLocals(short value){ maxLocals = value; }
  public short getMaxLocals()          { return maxLocals; }
  public void setCodeLength(int value) { codeLength = value; }
  public int getCodeLength()           { return codeLength; }
  public void setCode(byte[] value)    { code = value; }
  public byte[] getCode()              { return code; }
  public void setExceptionTableLength(short value) { exceptionTableLength = value; }
  public short getExceptionTableLength()           { return exceptionTableLength; }
  public void setExceptionTable(ExceptionTableInfo[] value){ exceptionTable = value; }
  public ExceptionTableInfo[] getExceptionTable()          { return exceptionTable; }
  public void setAttributesCount(short value) { attributesCount = value; }
  public short getAttributesCount()           { return attributesCount; }

  /**
   * Wraps a byte array in a stream and treats the whole array as the attribute's length.
   */
  public CodeAttribute(byte[] token, Translator trans) throws IOException {
    this(new DataInputStream(new ByteArrayInputStream(token)), token.length, trans);
  }

  /**
   * Reading starts right at max_stack, so the caller's stream must already be past anything that
   * comes before it.
   */
  public CodeAttribute (DataInputStream in, int length, Translator trans)
      throws IOException {
    int i;
    attributeLength = length;
    // Unsigned 16-bit values are stored in shorts, so any value above 32767 becomes negative;
    // 40000 reads back as -25536.
    maxStack = (short)in.readUnsignedShort();
    maxLocals = (short)in.readUnsignedShort();
    // The code length is read as a four-byte int and sizes the code array exactly.
    codeLength = in.readInt();
    code = new byte[codeLength];
    // readFully throws EOFException if fewer than codeLength bytes remain.
    in.readFully(code);
    TranslationConfiguration tconfig = trans.getTranslationConfiguration();
    // Each exception entry is dumped as it is read whenever data-flow display, control-flow
    // display or the environment's verbose mode is on.
    boolean verbose = tconfig.showDataFlow() || tconfig.showControlFlow() || trans.getEnv().verbose();
    exceptionTableLength = (short)in.readUnsignedShort();
    // The exception count goes through the same short cast, so a negative value here would make
    // the array allocation throw.
    exceptionTable = new ExceptionTableInfo[exceptionTableLength];
    for (i=0; i<exceptionTableLength; i++) {
      ExceptionTableInfo err = new ExceptionTableInfo(in);
      if (verbose) {
	err.dump();
      }
      exceptionTable[i] = err;
    }
  }
}
