/*
 * Holds one JVM opcode's description: its number, mnemonic, encoded length, operator name and an
 * optional target form that names the macro implementing it. Every stack-effect query (pops,
 * pushes, push value, type and constructor) forwards to the OpcodeSignature given at construction,
 * so that signature must be non-null before any of them is called. The constructors build on each
 * other: the Identifier form wraps the macro name in a new InstructionTargetForm, and the
 * four-argument form passes a null operator name.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;

/*  A simple representation of information that can be used to synthesize
 *  macros for each JVM opcode, or perform operand stack simulation.
**
*/
class Opcode {
  
  /**
   * Opcode number, narrowed to 16 bits by the constructors' cast; every value from 0 to 255 fits
   * without loss.
   */
  short value;
  
  Opcode(int value, String mnemonic, OpcodeSignature signature,
                  int length, String operatorName)
  {
    this.value = (short) value;
    this.setLength(length);
    this.setMnemonicName(mnemonic);
    this.signature = signature;
    this.setOperatorName(operatorName);
  }
    
  Opcode(int value, String mnemonic, OpcodeSignature signature,
                  int length, InstructionTargetForm targForm, String operatorName)
  {
    this.value = (short) value;
    this.setLength(length);
    this.setMnemonicName(mnemonic);
    this.signature = signature;
    this.setOperatorName(operatorName);
    this.setTargetForm(targForm);
  }
    
  Opcode(int value, String mnemonic, OpcodeSignature signature,
                  int length, Identifier macroName, String operatorName)
  {
    // Wraps the macro name's string form in a fresh target form and hands off to the six-argument
    // constructor, so a null macroName throws NullPointerException here.
    this(value, mnemonic, signature, length,
         new InstructionTargetForm(macroName.toString()), operatorName);
  }
  
  Opcode(int value, String mnemonic, OpcodeSignature signature,
                  int length)
  {
    // The null binds to operatorName, because the only five-argument overload takes a String
    // there; the target form stays null, so getMacroName fails on such an opcode until
    // setTargetForm is called.
    this(value, mnemonic, signature, length, null);
  }
  
  /**
   * Maps a type's code to the letter that prefixes a JVM mnemonic (as in iload or aload); codes 4
   * and 0 both give 'i', 10 and 9 both give 'a', and any code not listed falls through to '?'.
   */
  public static char javaTypeToMnemonicLetter(Type jt) {
      switch (jt.getTypeCode()) {
          case 1: return 'b';
          case 2: return 'c';
          case 3: return 's';
          case 4: case 0:
              return 'i';
          case 6: return 'f';
          case 5: return 'l';
          case 7: return 'd';
          case 10: case 9:
              return 'a';
      }
      return '?';
  }
  
  private int length = 0;
  // Accessors for Opcode length.
  public void setLength(int len) {length = len;}
  public int  getLength()        {return length;}
  
  private String mnemonicName = null;
  // Stack effect: number of values popped and pattern of values pushed.
  private OpcodeSignature signature = null;   
  
  public void   setMnemonicName(String n) {mnemonicName = n;}
  public String getMnemonicName()         {return mnemonicName;} 
  
  public int    getPop()       { return signature.getPop(); }
  public int    getPush()      { return signature.getPush(); }
  public String getPushValue() { return signature.getPushValue(); }
  public int getPushValueSize() { return signature.getPushValueSize(); }
  public String getPushType() { return signature.getPushType(); }
  public String getPushTypeConstructor() { return signature.getPushTypeConstructor(); }
  
  private String operatorName = null;
  // Accessors to operator name.
  public void   setOperatorName(String n) {operatorName = n;}
  public String getOperatorName()         {return operatorName;}
  
  private InstructionTargetForm targetForm = null;
  
  public void setTargetForm(InstructionTargetForm f) {targetForm = f;}
  public InstructionTargetForm getTargetForm()       {return targetForm;}
  
  /**
   * Needs a target form, since it dereferences targetForm without a check.
   */
  public Identifier getMacroName() {return targetForm.getMacroName();}
  
}
