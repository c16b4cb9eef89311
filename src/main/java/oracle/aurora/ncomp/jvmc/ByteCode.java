/*
 * Reads the byte code of one method through a cursor pc that every fetch method advances.
 * buildInstructionFlow decodes the whole array into a pc-indexed instruction map and wraps it in
 * an InstructionFlow.
 */
package oracle.aurora.ncomp.jvmc;

//-----------------------------------------------------------------------------
//    Reader over the byte code of a single method
//-----------------------------------------------------------------------------
class ByteCode
{
  public ByteCode(BinaryJavaMethodTranslator methodTranslator)
    { setMethodTranslator(methodTranslator);
      code = methodTranslator.getCode().getCode();
    }

  private BinaryJavaMethodTranslator methodTranslator = null;
  public void setMethodTranslator( BinaryJavaMethodTranslator x)
    { methodTranslator = x; }
  public BinaryJavaMethodTranslator getMethodTranslator() 
    { return methodTranslator; }

  private byte[] code = null;
  public void setCode( byte[] x) { code = x; }
  public byte[] getCode() { return code; }

  private Instruction[] instructionMap = null;
  public void setInstructionMap( Instruction[] x) { instructionMap = x; }
  public Instruction[] getInstructionMap() { return instructionMap; }

  private int pc = 0;
  public void setPc( int x) { pc = x; }
  public int getPc() { return pc; }

  private int arrayStoreTotalCount = 0;
  public void setArrayStoreTotalCount( int x) { arrayStoreTotalCount = x; }
  public int getArrayStoreTotalCount() { return arrayStoreTotalCount; }
  public void incrementArrayStoreTotalCount() { arrayStoreTotalCount++; }

  /**
   * Returns the opcode at pc as an unsigned value from 0 to 255, without moving the cursor.
   */
  public int getCurrentOpcode() { return code[pc] & 0xff; }

// build a map from pc to the Instruction starting there,
// branch targets still unbound

  InstructionFlow buildInstructionFlow(Translator translator)
    { 
      // Sized to the code length, but only slots where an instruction starts are filled; the
      // others stay null.
      instructionMap = new Instruction[code.length];

      Instruction inst = null;   // previously read instruction
      while ( getPc() < code.length  )
	{
	  int thisPc = getPc();
	  // readNextInstruction must move pc past the instruction or this loop never ends; the
	  // previously read instruction is passed along with it.
	  inst =
	    Instruction.readNextInstruction(this, inst);
	  instructionMap[thisPc] = inst;
	}

      InstructionFlow instls = new InstructionFlow(this, translator);
      return instls;
    }

  void advance( int offset) { pc += offset; }

  byte  next() { return code[pc++]; }      // fetch 1 byte
  int   ub1() { return code[pc++] & 0xFF; }      // fetch 1 byte
  /**
   * Big-endian unsigned 16 bits: bytes 0x01 0x02 give 258.
   */
  int   ub2() 
    { return ((code[pc++] & 0xFF)<<(8)) |
	    (code[pc++] & 0xFF); }
  int   sb1() { return code[pc++]; }      // fetch 1 byte
  /**
   * The high byte keeps its sign, so bytes 0xFF 0xFE give -2, as needed for signed branch offsets.
   */
  int   sb2()
    { return (code[pc++]<<(8)) |
	    (code[pc++] & 0xFF); }
  int   sb4()
    { return
	(code[pc++]<<(24)) |
	((code[pc++] & 0xFF)<<(16)) |
	((code[pc++] & 0xFF)<<(8)) |
	(code[pc++] & 0xFF); }

}
