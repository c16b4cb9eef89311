/*
 * Rewrites verified method bytecode in place into pre-resolved forms: field accesses get byte
 * offsets, virtual calls get method-table slots, and static or special calls get non-searching
 * variants. For each class it builds a BCOClass and caches it in classHash by Type. A BCOClass
 * holds instance field offsets for 32- and 64-bit layouts, static area sizes, and a virtual method
 * table copied from the superclass. Building one can recursively build superclass descriptors
 * found through the verifier's finder. When inlining is enabled, each new descriptor also tries to
 * reduce trivial method bodies to three replacement bytes that calls to final methods can splice
 * in. equalSig compares two class shapes.
 */
package oracle.aurora.vm;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.aurora.classverifier.OpData;
import oracle.aurora.classverifier.Verifier;
import oracle.aurora.classverifier.VerifierClass;
import oracle.aurora.classverifier.VerifierCode;
import oracle.aurora.classverifier.VerifierException;
import oracle.aurora.compiler.ExternalEntity;
import oracle.aurora.compiler.FinderFactory;
import oracle.aurora.compiler.QName;
import oracle.aurora.util.classfile.Dig;
import oracle.aurora.util.classfile.Lnkd;
import oracle.aurora.util.classfile.Type;
import oracle.aurora.util.classfile.TypeFactory;

public class ByteCodeOptimizer
  implements ByteCodes
{
  /**
   * Maps a class Type to its BCOClass. Types that could not be described map to the shared
   * invalidBCO, so later lookups fail at once instead of searching again.
   */
  Hashtable classHash = new Hashtable();
  Verifier verifier;
  /**
   * Maps each primitive Type to its FieldSizes and is filled by the static initializer. Reference
   * types are absent and fall back to classRefSizes or classPtrSizes in getFieldSizesFor.
   */
  private static Hashtable sizeHash = new Hashtable();
  /**
   * Shared by all instances and off by default. While it is off, every method analysed by
   * BCOMethod.inline is marked as not inlinable.
   */
  static boolean enableInlining = false;

  /**
   * Both reference layouts use type code 8 and differ only in the instance get byte. This one
   * serves String, Class and Object fields, and also pointer fields read from inside
   * java.lang.String.
   */
  private static ByteCodeOptimizer.FieldSizes classRefSizes = 
    new ByteCodeOptimizer.FieldSizes(8, 249, 244, 228, 223);
  private static ByteCodeOptimizer.FieldSizes classPtrSizes = 
    new ByteCodeOptimizer.FieldSizes(8, 235, 244, 229, 223);

  /**
   * Placeholder whose validp stays false; stored in classHash to record that a type cannot be
   * described.
   */
  private static ByteCodeOptimizer.BCOClass invalidBCO;

  /**
   * Returns the previous setting so a caller can restore it later.
   */
  static boolean setInliningEnabled(boolean setting) {
    boolean old = enableInlining;
    enableInlining = setting;
    return old; }

  static boolean inliningEnabled() {
    return enableInlining;
  }

  /**
   * Virtual method table indexed by slot. Slot 0 is kept null, so a tableOffset of 0 means "no
   * slot yet" and getTableOffset(true) rejects it.
   */
  private static class BCOMethodTable extends Vector
  {
    BCOMethodTable()
    {
      addElement(null);
    }

    /**
     * Vector.clone copies the slot list but shares the BCOMethod objects. Inherited entries keep
     * their indices, so a subclass's overrides land at the same slots as in the superclass;
     * private entries are cleared because they cannot be overridden.
     */
    public ByteCodeOptimizer.BCOMethodTable copyForSubclass()
    {
      ByteCodeOptimizer.BCOMethodTable cop = (ByteCodeOptimizer.BCOMethodTable)clone();
      return cop.purgePrivateMethods();
    }

    private ByteCodeOptimizer.BCOMethodTable purgePrivateMethods()
    {
      for (int i = 0; i < size(); i++) {
        ByteCodeOptimizer.BCOMethod meth = (ByteCodeOptimizer.BCOMethod)elementAt(i);
        if ((meth != null) && (meth.isPrivate())) {
          setElementAt(null, i);
        }
      }
      return this;
    }

    /**
     * Walks the superclass chain. At each ancestor that declares the same name and type in a form
     * open to overriding (public, protected, or non-private in the same package and schema), it
     * puts the method in that ancestor's slot. The recursion goes on to the root, so the offset
     * kept last is the topmost matching ancestor's. getTableOffset(true) throws when that ancestor
     * entry has no slot.
     */
    private void overrideMethods(ByteCodeOptimizer.BCOMemberKey mkey, ByteCodeOptimizer.BCOMethod method, ByteCodeOptimizer.BCOClass sup)
    {
      if (sup == null) {
        return;
      }
      ByteCodeOptimizer.BCOClass supSup = sup.getSuperBCO();
      ByteCodeOptimizer.BCOMethod supMeth = (ByteCodeOptimizer.BCOMethod)sup.getMembers().get(mkey);

      if ((supMeth != null) && 
        ((supMeth.isPublic()) || (supMeth.isProtected()) || ((!supMeth.isPrivate()) && (method.getDeclaringClass().samePackage(sup))))) {
        int moff = supMeth.getTableOffset(true);
        setElementAt(method, moff);
        method.setTableOffset(moff);
      }

      overrideMethods(mkey, method, supSup);
    }

    /**
     * methvec lists the keys of instance non-constructor methods in declaration order. Each one
     * first takes an overridden slot; if none matched, its offset is still 0 and it is appended at
     * elementCount. Example: an inherited table of size 3 (null plus two methods) and a class
     * declaring one override and one new method: the override reuses slot 1 or 2, and the new
     * method gets slot 3.
     */
    void fillInMethods(Hashtable memtab, Vector methvec, ByteCodeOptimizer.BCOClass sup)
    {
      for (int i = 0; i < methvec.size(); i++) {
        ByteCodeOptimizer.BCOMemberKey mkey = (ByteCodeOptimizer.BCOMemberKey)methvec.elementAt(i);
        ByteCodeOptimizer.BCOMethod method = (ByteCodeOptimizer.BCOMethod)memtab.get(mkey);
        overrideMethods(mkey, method, sup);

        int moff = method.getTableOffset(false);
        if (moff == 0) {
          moff = this.elementCount;
          method.setTableOffset(moff);
          addElement(method);
        }
      }
    }
  }

  /**
   * Per-type layout size and alignment for both pointer widths, plus the four replacement first
   * bytes for instance/static get/put. Type codes are interpreted by SizeConstants.
   */
  private static class FieldSizes
  {
    short size32bit;
    short size64bit;
    short align32bit;
    short align64bit;
    byte getByteCode;
    byte putByteCode;
    byte getStaticByteCode;
    byte putStaticByteCode;

    FieldSizes(int tc, int getByteCode, int putByteCode, int getStaticByteCode, int putStaticByteCode)
    {
      this.size64bit = SizeConstants.typeCodeSize(tc, true);
      this.size32bit = SizeConstants.typeCodeSize(tc, false);
      this.align64bit = SizeConstants.typeCodeAlign(tc, true);
      this.align32bit = SizeConstants.typeCodeAlign(tc, false);
      this.getByteCode = (byte)getByteCode;
      this.putByteCode = (byte)putByteCode;
      this.getStaticByteCode = (byte)getStaticByteCode;
      this.putStaticByteCode = (byte)putStaticByteCode;
    }
  }

  /**
   * Simulated operand stack used while scanning one method for inlining. It tracks only a run of
   * consecutive local loads: stackBase is the first local pushed and stackSize the words pushed.
   * checkArg0 starts true for instance methods, is cleared when a checked operation starts at
   * local 0, and otherwise goes into the encoded replacement bytes.
   */
  private static class BCOInlineState
  {
    int stackBase;
    int stackSize;
    ByteCodeOptimizer bcopt;
    VerifierClass vc;
    Lnkd.Class bc;
    boolean checkArg0;

    BCOInlineState(boolean checkArg0, ByteCodeOptimizer bcopt, VerifierClass vc)
    {
      this.checkArg0 = checkArg0;
      this.bcopt = bcopt;
      this.vc = vc;
      this.bc = vc.getLnkdClass();
      this.stackSize = 0;
      checkStack();
    }

    /**
     * When the stack is empty, the base resets so the next load starts a new run.
     */
    void checkStack()
    {
      if (this.stackSize == 0)
        this.stackBase = 0;
    }

    /**
     * Maps the JVM return opcodes to the words they return: int, float and reference returns give
     * 1, long and double give 2, and void gives 0. Any other opcode gives -1.
     */
    int returnWords(int opcode)
    {
      switch (opcode) {
      case 172:
      case 174:
      case 176:
        return 1;
      case 173:
      case 175:
        return 2;
      case 177:
        return 0;
      }
      return -1;
    }

    /**
     * The first push fixes stackBase at the loaded local; later pushes must load exactly local
     * stackBase + stackSize. Example: aload_0 sets base 0 and size 1; then iload_1 has loc 1 = 0 +
     * 1 and is accepted with size 2, while iload_2 would fail inlining.
     */
    void doPush(ByteCodeOptimizer.BCOMethod meth, int words, int loc)
    {
      if (this.stackSize == 0)
        this.stackBase = loc;
      else if (this.stackBase + this.stackSize != loc) {
        meth.failInlining();
      }
      this.stackSize += words;
    }

    void doPop(ByteCodeOptimizer.BCOMethod meth, int words)
    {
      this.stackSize -= words;
    }

    /**
     * Always returns a fresh 3-byte buffer holding the op's own bytes, zero-padded; a null op
     * gives three zeros. doInline then fills the spare bytes.
     */
    byte[] opBytes(OpData op) {
      byte[] newBytes = new byte[3];

      int oplen = op == null ? 0 : op.getLength();

      for (int i = 0; i < oplen; i++) {
        newBytes[i] = (byte)op.at(i);
      }
      return newBytes;
    }

    /**
     * By the tables in inlineOpcode, push is the number of words the op consumes and pop the
     * number it produces. For example, iadd passes 2 and 1, and iastore passes 3 and 0.
     */
    void doOp(ByteCodeOptimizer.BCOMethod meth, OpData op, int push, int pop, boolean checks)
    {
      op.getOpcode();
      doAnyOp(meth, op, opBytes(op), push, pop, checks);
    }

    /**
     * A field that is not found, or that quickAccessor cannot encode in one-byte offsets, fails
     * inlining. The accessor is built against the type of the class being scanned.
     */
    void doGetField(ByteCodeOptimizer.BCOMethod meth, OpData op)
    {
      ByteCodeOptimizer.BCOField field = (ByteCodeOptimizer.BCOField)this.bcopt.getMember(meth.vcode, this.vc, op, false);
      if (field == null) {
        meth.failInlining();
      } else {
        byte[] newBytes = field.quickAccessor(true, this.bc.getType());
        if (newBytes == null) {
          meth.failInlining();
        } else {
          doAnyOp(meth, op, newBytes, 1, 1, true);
        }
      } }

    void doPutField(ByteCodeOptimizer.BCOMethod meth, OpData op) {
      ByteCodeOptimizer.BCOField field = (ByteCodeOptimizer.BCOField)this.bcopt.getMember(meth.vcode, this.vc, op, false);
      if (field == null) {
        meth.failInlining();
      } else {
        byte[] newBytes = field.quickAccessor(false, this.bc.getType());
        if (newBytes == null)
          meth.failInlining();
        else
          doAnyOp(meth, op, newBytes, 2, 0, true);
      }
    }

    /**
     * Any call inside the analysed body makes the method non-inlinable.
     */
    void doInvoke(ByteCodeOptimizer.BCOMethod meth, OpData op)
    {
      meth.failInlining();
    }

    /**
     * The op must be followed directly by a return, and an op that consumes nothing cannot feed a
     * value return. firstloc is where the result lands and excess is argument words minus the pop
     * count. Example, an instance getter aload_0; getfield; areturn: the push gives base 0 and
     * size 1, so checkArg0 is cleared, firstloc = 0 + 1 - 1 = 0 and excess = 1 - 1 = 0. With
     * retWords 1 this reaches doInline's avail 0 case.
     */
    void doAnyOp(ByteCodeOptimizer.BCOMethod meth, OpData op, byte[] bytes, int push, int pop, boolean checks)
    {
      int opcode = op.getOpcode();
      OpData nextOp = op.getNext();
      if (nextOp == null) {
        meth.failInlining();
      }
      int nextOpcode = nextOp.getOpcode();
      int retWords = returnWords(nextOpcode);
      if (retWords < 0)
        meth.failInlining();
      if ((push == 0) && (retWords != 0)) {
        meth.failInlining();
      }
      if (checks) {
        if (this.stackBase == 0) {
          this.checkArg0 = false;
        }

      }

      int firstloc = pop == 0 ? 0 : this.stackBase + this.stackSize - pop;
      int argCount = meth.getArgCount() + (meth.isStatic() ? 0 : 1);
      doInline(meth, op, bytes, argCount - pop, retWords, firstloc);
    }

    /**
     * Handles bodies that are only loads followed by a return. A void return discards all argument
     * words and reports retloc 0. Otherwise the result is the top retWords of the loaded run: with
     * base 0 and size 1 for ireturn, stackNext is 1, excess is argCount - 1, and retloc is 0.
     */
    void doReturn(ByteCodeOptimizer.BCOMethod meth, int retWords)
    {
      int argCount = meth.getArgCount() + (meth.isStatic() ? 0 : 1);
      if (retWords == 0) {
        doInline(meth, null, opBytes(null), argCount, 0, 0);
      } else {
        int stackNext = this.stackBase + this.stackSize;
        doInline(meth, null, opBytes(null), argCount - stackNext, retWords, stackNext - retWords);
      }
    }

    /**
     * Packs the whole method into three bytes; avail is what remains after the final op's own
     * encoding. failInlining clears vcode, so a meth.inline that follows a failed check does
     * nothing. An op longer than three bytes reaches the default case and leaves the method
     * undecided.
     */
    void doInline(ByteCodeOptimizer.BCOMethod meth, OpData op, byte[] newBytes, int excess, int retWords, int retloc)
    {
      int oplen = op == null ? 0 : op.getLength();
      int avail = 3 - oplen;

      switch (avail) {
      case 0:
        if ((this.checkArg0) || (retloc != 0) || (excess != 0)) {
          meth.failInlining();
        }
        meth.inline(newBytes);
        return;
      case 1:
        // With one spare byte there is no room for a result location or an argument check, so only
        // the number of leftover words is encoded. That number is encoded as nothing, a JVM pop
        // (87) or a JVM pop2 (88).
        if ((this.checkArg0) || (retloc != 0)) {
          meth.failInlining();
        }

        switch (excess) {
        case 0:
          newBytes[2] = 0;
          meth.inline(newBytes);
          break;
        case 1:
          newBytes[2] = 87;
          meth.inline(newBytes);
          break;
        case 2:
          newBytes[2] = 88;
          meth.inline(newBytes);
          break;
        default:
          meth.failInlining();
        }
        return;
      case 2:
        // Excess must fit in four bits and retloc in three; a two-word result can only sit at
        // location 0.
        if ((excess > 15) || (retloc > 7) || ((retWords > 1) && (retloc != 0))) {
          meth.failInlining();
        }

        newBytes[1] = -19;

        // Shift binds tighter than or, so retloc goes in the high nibble and excess in the low
        // nibble. Example: excess 2, retloc 1 gives 0x12. With checkArg0 set, retloc becomes -7,
        // so the byte is -112 | 2 = -110.
        newBytes[2] = ((byte)(excess | (this.checkArg0 ? retloc - 8 : retloc) << 4));
        meth.inline(newBytes);
        return;
      case 3:
        break;
      default:
        return;
      }

      // With no op there are three free bytes: retloc must fit in seven bits, excess in one byte,
      // and a two-word result must again start at 0.
      if ((excess > 255) || (retloc > 127) || ((retWords > 1) && (retloc != 0))) {
        meth.failInlining();
      }

      newBytes[1] = -18;

      // Subtracting 128 makes the byte negative when checkArg0 is set; otherwise retloc is 0 to
      // 127. Example: retloc 3 gives -125 with the check and 3 without.
      newBytes[0] = ((byte)(this.checkArg0 ? retloc - 128 : retloc));
      newBytes[2] = ((byte)excess);

      meth.inline(newBytes);
    }
  }

  /**
   * Fields shared by fields and methods. modifiers holds JVM access flags, and each isX tests one
   * standard flag bit.
   */
  private static class BCOMember
  {
    ByteCodeOptimizer.BCOClass bco;
    Type t;
    String name;
    int modifiers;

    BCOMember(ByteCodeOptimizer.BCOClass bco, Type t, String name, int modifiers)
    {
      this.bco = bco;
      this.t = t;
      this.name = name;
      this.modifiers = modifiers;
    }

    ByteCodeOptimizer.BCOClass getDeclaringClass()
    {
      return this.bco; }

    String getName() {
      return this.name; }

    Type getType() {
      return this.t; }

    String prettyType() {
      return this.t.toString(); }

    public boolean isPublic()
    {
      return (this.modifiers & 0x1) != 0;
    }
    public boolean isPrivate() {
      return (this.modifiers & 0x2) != 0;
    }
    public boolean isProtected() {
      return (this.modifiers & 0x4) != 0;
    }
    public boolean isFinal() {
      return (this.modifiers & 0x10) != 0;
    }
    public boolean isStatic() {
      return (this.modifiers & 0x8) != 0;
    }
    public boolean isSynchronized() {
      return (this.modifiers & 0x20) != 0;
    }
    public boolean isAbstract() {
      return (this.modifiers & 0x400) != 0;
    }
    public boolean isNative() {
      return (this.modifiers & 0x100) != 0;
    }
    public boolean isVolatile() {
      return (this.modifiers & 0x40) != 0;
    }
    public boolean isTransient() {
      return (this.modifiers & 0x80) != 0;
    }
  }

  /**
   * Byte offsets of the field within an instance, or within the declaring class's static area, for
   * each layout.
   */
  private static class BCOField extends ByteCodeOptimizer.BCOMember
  {
    int offset32bit;
    int offset64bit;

    BCOField(ByteCodeOptimizer.BCOClass bco, Type t, String name, int modifiers, int offset32bit, int offset64bit)
    {
      super(bco, t, name, modifiers);
      this.offset32bit = offset32bit;
      this.offset64bit = offset64bit;
    }

    /**
     * Returns three bytes: a quick opcode chosen by field type and static/get, then the 64-bit
     * offset and the 32-bit offset. It returns null when either offset exceeds one byte, or when
     * the declaring class's instance size or static size exceeds SizeConstants.maxContigSize.
     * Callers then leave the original op in place.
     */
    byte[] quickAccessor(boolean isGet, Type myType)
    {
      ByteCodeOptimizer.BCOClass declClass = getDeclaringClass();

      Type fType = getType();
      ByteCodeOptimizer.FieldSizes sizes = ByteCodeOptimizer.getFieldSizesFor(fType);

      if ((!isStatic()) && (sizes == ByteCodeOptimizer.classPtrSizes) && 
        (myType.getClassName().equals("java.lang.String"))) {
        sizes = ByteCodeOptimizer.classRefSizes;
      }

      if ((this.offset32bit > 255) || (this.offset64bit > 255) || 
        ((isStatic() ? declClass.staticSize64bit : declClass.offset64bit) > SizeConstants.maxContigSize))
      {
        return null;
      }
      byte[] newBytes = new byte[3];

      newBytes[0] = ((byte)(isStatic() ? isGet ? sizes.getStaticByteCode : sizes.putStaticByteCode : isGet ? sizes.getByteCode : sizes.putByteCode));
      newBytes[1] = ((byte)this.offset64bit);
      newBytes[2] = ((byte)this.offset32bit);
      return newBytes;
    }
  }

  /**
   * tableOffset 0 means no slot. vcode is the body still to analyse and is cleared once inlining
   * is decided either way. inlining holds the replacement bytes on success. argCount is cached
   * lazily, with -1 meaning not yet computed.
   */
  private static class BCOMethod extends ByteCodeOptimizer.BCOMember
  {
    int tableOffset;
    VerifierCode vcode;
    byte[] inlining;
    int argCount;

    BCOMethod(ByteCodeOptimizer.BCOClass bco, Type t, String name, int modifiers, VerifierCode vcode)
    {
      super(bco, t, name, modifiers);
      this.vcode = vcode;
      this.tableOffset = 0;
      this.inlining = null;
      this.argCount = -1;
    }

    byte[] getInlining() {
      return this.inlining;
    }

    /**
     * True only while the inlining outcome is undecided.
     */
    boolean maybeInlining() {
      return (this.inlining == null) && (this.vcode != null);
    }

    void failInlining() {
      this.vcode = null;
    }

    /**
     * Ignored once the method has failed or already inlined, so the first result stands.
     */
    void inline(byte[] newBytes) {
      if (this.vcode == null) return;
      this.inlining = newBytes;
      this.vcode = null;
    }

    /**
     * With check true, only slots 1 to 65535 are accepted; otherwise a RuntimeException is thrown.
     */
    int getTableOffset(boolean check) {
      if ((check) && ((this.tableOffset == 0) || (this.tableOffset > 65535))) {
        throw new RuntimeException("Botched method table offset lookup");
      }
      return this.tableOffset;
    }

    void setTableOffset(int off) {
      this.tableOffset = off; }

    /**
     * Counts argument words, excluding the receiver; long and double take two. Example:
     * (JIDLjava/lang/String;) has 4 arguments and gives 4 + 2 = 6.
     */
    int getArgCount()
    {
      if (this.argCount == -1) {
        Type[] args = this.t.getArgumentTypes();
        int len = args.length;
        this.argCount = len;
        for (int i = 0; i < len; i++) {
          if ((args[i].isPrimitive('D')) || (args[i].isPrimitive('J')))
            this.argCount += 1;
        }
      }
      return this.argCount;
    }

    /**
     * Methods with no code, or that are native, abstract or synchronized, are never inlined. If
     * inlining is disabled, failInlining clears vcode, so the method stays non-inlinable even if
     * inlining is enabled later.
     */
    public void inline(ByteCodeOptimizer bcopt, VerifierClass vc)
    {
      if (!ByteCodeOptimizer.inliningEnabled()) {
        failInlining();
        return;
      }

      if ((this.inlining != null) || (this.vcode == null) || (isNative()) || (isAbstract()) || (isSynchronized()))
      {
        return;
      }
      BCOInlineState state = new ByteCodeOptimizer.BCOInlineState(!isStatic(), bcopt, vc);

      // checkStack runs before each op so an emptied stack starts a fresh run of loads. The loop
      // stops as soon as the outcome is decided.
      for (OpData op = this.vcode.first(); op.getNext() != null; op = op.getNext()) {
        state.checkStack();
        inlineOpcode(op, state);
        if (!maybeInlining()) break;
      }
    }

    /**
     * Classifies each JVM opcode. Local loads (21-45) go to doPush with their slot; constants,
     * arithmetic, conversions, array loads and stores, and arraylength go to doOp with consumed
     * and produced word counts; pops, returns and instance field access have dedicated handlers;
     * nop is skipped. Anything else, such as branches, local stores or static field access, fails
     * inlining.
     */
    public void inlineOpcode(OpData op, ByteCodeOptimizer.BCOInlineState state)
    {
      int opcode = op.getOpcode();
      switch (opcode) {
      case 190:
        state.doOp(this, op, 1, 1, true);
        break;
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 11:
      case 12:
      case 13:
      case 16:
      case 17:
        state.doOp(this, op, 0, 1, false);
        break;
      case 9:
      case 10:
      case 14:
      case 15:
        state.doOp(this, op, 0, 2, false);
        break;
      case 21:
      case 23:
      case 25:
        state.doPush(this, 1, op.getIndex());
        break;
      case 22:
      case 24:
        state.doPush(this, 2, op.getIndex());
        break;
      case 26:
      case 34:
      case 42:
        state.doPush(this, 1, 0);
        break;
      case 27:
      case 35:
      case 43:
        state.doPush(this, 1, 1);
        break;
      case 28:
      case 36:
      case 44:
        state.doPush(this, 1, 2);
        break;
      case 29:
      case 37:
      case 45:
        state.doPush(this, 1, 3);
        break;
      case 30:
      case 38:
        state.doPush(this, 2, 0);
        break;
      case 31:
      case 39:
        state.doPush(this, 2, 1);
        break;
      case 32:
      case 40:
        state.doPush(this, 2, 2);
        break;
      case 33:
      case 41:
        state.doPush(this, 2, 3);
        break;
      case 46:
      case 48:
      case 50:
      case 51:
      case 52:
        state.doOp(this, op, 2, 1, true);
        break;
      case 47:
      case 49:
        state.doOp(this, op, 2, 2, true);
        break;
      case 79:
      case 81:
      case 83:
      case 84:
      case 85:
      case 86:
        state.doOp(this, op, 3, 0, true);
        break;
      case 82:
        state.doOp(this, op, 4, 0, true);
        break;
      case 87:
        state.doPop(this, 1);
        break;
      case 88:
        state.doPop(this, 2);
        break;
      case 96:
      case 98:
      case 100:
      case 102:
      case 104:
      case 106:
      case 110:
      case 114:
      case 120:
      case 122:
      case 124:
      case 126:
      case 128:
      case 130:
      case 136:
      case 137:
      case 142:
      case 144:
      case 149:
      case 150:
        state.doOp(this, op, 2, 1, false);
        break;
      case 97:
      case 99:
      case 101:
      case 103:
      case 105:
      case 107:
      case 111:
      case 115:
      case 127:
      case 129:
      case 131:
        state.doOp(this, op, 4, 2, false);
        break;
      case 116:
      case 118:
      case 134:
      case 139:
      case 145:
      case 146:
      case 147:
        state.doOp(this, op, 1, 1, false);
        break;
      case 117:
      case 119:
      case 138:
      case 143:
        state.doOp(this, op, 2, 2, false);
        break;
      case 121:
      case 123:
      case 125:
        state.doOp(this, op, 3, 2, false);
        break;
      case 133:
      case 135:
      case 140:
      case 141:
        state.doOp(this, op, 1, 2, false);
        break;
      case 148:
      case 151:
      case 152:
        state.doOp(this, op, 4, 1, false);
        break;
      case 0:
        break;
      case 172:
      case 174:
      case 176:
        state.doReturn(this, 1);
        break;
      case 173:
      case 175:
        state.doReturn(this, 2);
        break;
      case 177:
        state.doReturn(this, 0);
        break;
      case 180:
        state.doGetField(this, op);
        break;
      case 181:
        state.doPutField(this, op);
        break;
      case 182:
      case 184:
        state.doInvoke(this, op);
        break;
      default:
        failInlining();
      }
    }
  }

  /**
   * Layout and method table for one class, built once per Type. Any Throwable during construction
   * leaves validp false instead of propagating.
   */
  private static class BCOClass
  {
    ByteCodeOptimizer.BCOClass superBCO;
    boolean validp;
    int offset32bit;
    int offset64bit;
    int staticSize32bit;
    int staticSize64bit;
    Hashtable members;
    ByteCodeOptimizer.BCOMethodTable methodTable;
    int modifiers;
    String ourPackage;
    /**
     * Package domain of the class source; samePackage requires both this and the package name to
     * match.
     */
    Object schema;

    BCOClass()
    {
      this.validp = false;
    }

    /**
     * Order matters here: methodTable and the starting offsets must be set before buildMembers,
     * which appends to both. A root class starts at the object header offsets with an empty table.
     * A subclass starts where its superclass's fields end, with a copy of its table, so its fields
     * follow the inherited ones. Static areas restart for every class.
     */
    BCOClass(ByteCodeOptimizer outer, VerifierClass myClass, VerifierClass vc, Lnkd.Class bc, ExternalEntity source)
    {
      try
      {
        this.modifiers = bc.getModifiers();

        Lnkd superDecl = bc.getSuperClass();
        String name = source.getQualifiedName().getName().replace('/', '.');
        int ix = name.lastIndexOf('.');
        // Interned so that samePackage can compare package names with ==.
        this.ourPackage = ((ix > 0 ? name.substring(0, ix) : "").intern());
        this.schema = source.getPackageDomain();

        if (superDecl == null) {
          this.superBCO = null;
          this.methodTable = new ByteCodeOptimizer.BCOMethodTable();
          this.offset32bit = SizeConstants.objectOffset32bit;
          this.offset64bit = SizeConstants.objectOffset64bit;
        }
        else {
          Type superType = superDecl.getClazz().getType();
          // May build the superclass descriptor recursively; an invalid superclass throws, which
          // is caught below and marks this class invalid.
          this.superBCO = outer.lookupBCO(superType, vc);
          this.methodTable = this.superBCO.getMethodTable().copyForSubclass();
          this.offset32bit = this.superBCO.offset32bit;
          this.offset64bit = this.superBCO.offset64bit;
        }
        this.staticSize32bit = SizeConstants.staticStartOffset32bit;
        this.staticSize64bit = SizeConstants.staticStartOffset64bit;

        this.members = buildMembers(vc, bc, source);

        this.validp = true;
      } catch (Throwable ex) {
        this.validp = false; }
    }

    /**
     * Members are keyed by name plus type. A method's Code attribute is wrapped as a VerifierCode
     * for inlining analysis; <clinit> and methods without code get none. Only instance methods
     * other than <init> go into methvec for table slots.
     */
    private void buildMember(Lnkd.Member field, Hashtable memtab, Vector methvec, VerifierClass vc, Lnkd.Class bc, ExternalEntity source)
    {
      if ((field instanceof Lnkd.Member)) {
        String name = field.getName().toString();
        Type fType = field.getType();
        int modifiers = field.getModifiers();
        ByteCodeOptimizer.BCOMemberKey mkey = new ByteCodeOptimizer.BCOMemberKey(name, fType);

        VerifierCode attvc = null;
        if (field.isMethod()) {
          if (!name.equals("<clinit>")) {
            Dig.Attribute attc = field.getAttributes().get("Code");
            if (attc != null) {
              attvc = new VerifierCode(field, vc, attc, source);
            }
          }

          ByteCodeOptimizer.BCOMethod meth = new ByteCodeOptimizer.BCOMethod(this, fType, name, modifiers, attvc);

          memtab.put(mkey, meth);
          if ((!name.equals("<init>")) && (!meth.isStatic()))
            methvec.addElement(mkey);
        }
        else {
          ByteCodeOptimizer.FieldSizes fsizes = ByteCodeOptimizer.getFieldSizesFor(fType);

          short size64bit = fsizes.size64bit;
          short size32bit = fsizes.size32bit;
          short align64bit = fsizes.align64bit;
          short align32bit = fsizes.align32bit;

          if (field.isStatic()) {
            // Rounds the running size up to the field's alignment. Example: size 13 with alignment
            // 8 has overage 5, so 3 is added and the field is placed at 16; the size then grows by
            // the field's size.
            short overage64bit = (short)(this.staticSize64bit % align64bit);
            short overage32bit = (short)(this.staticSize32bit % align32bit);
            this.staticSize64bit += (overage64bit == 0 ? 0 : align64bit - overage64bit);
            this.staticSize32bit += (overage32bit == 0 ? 0 : align32bit - overage32bit);

            memtab.put(mkey, new ByteCodeOptimizer.BCOField(this, fType, name, modifiers, this.staticSize32bit, this.staticSize64bit));

            this.staticSize32bit += size32bit;
            this.staticSize64bit += size64bit;
          }
          else {
            short overage64bit = (short)(this.offset64bit % align64bit);
            short overage32bit = (short)(this.offset32bit % align32bit);
            this.offset64bit += (overage64bit == 0 ? 0 : align64bit - overage64bit);
            this.offset32bit += (overage32bit == 0 ? 0 : align32bit - overage32bit);

            memtab.put(mkey, new ByteCodeOptimizer.BCOField(this, fType, name, modifiers, this.offset32bit, this.offset64bit));

            this.offset32bit += size32bit;
            this.offset64bit += size64bit;
          }
        }
      }
    }

    /**
     * Fields are laid out before methods are processed, and the method table is filled only after
     * all members are in memtab. A key seen twice keeps the later member.
     */
    private Hashtable buildMembers(VerifierClass vc, Lnkd.Class bc, ExternalEntity source)
    {
      Hashtable memtab = new Hashtable();
      Vector methvec = new Vector();
      Lnkd.Fields fields = bc.getFields();
      for (int xField = 0; xField < fields.count(); xField++) {
        buildMember(fields.get(xField), memtab, methvec, vc, bc, source);
      }

      Lnkd.Methods methods = bc.getMethods();
      for (int xMethod = 0; xMethod < methods.count(); xMethod++) {
        buildMember(methods.get(xMethod), memtab, methvec, vc, bc, source);
      }
      this.methodTable.fillInMethods(memtab, methvec, this.superBCO);
      return memtab;
    }

    /**
     * Hashtable order is unspecified; each method is analysed on its own.
     */
    public void inlineMethods(ByteCodeOptimizer outer, VerifierClass vc) {
      Enumeration elements = this.members.elements();
      while (elements.hasMoreElements()) {
        ByteCodeOptimizer.BCOMember el = (ByteCodeOptimizer.BCOMember)elements.nextElement();
        if ((el instanceof ByteCodeOptimizer.BCOMethod)) {
          ((ByteCodeOptimizer.BCOMethod)el).inline(outer, vc);
        }
      }
    }

    public boolean isValid()
    {
      return this.validp; }

    public void setInvalid() {
      this.validp = false; }

    public boolean isFinal()
    {
      return (this.modifiers & 0x10) != 0;
    }
    public ByteCodeOptimizer.BCOClass getSuperBCO() {
      return this.superBCO; }

    public String getPackage() {
      return this.ourPackage; }

    public Object getSchema() {
      return this.schema; }

    public Hashtable getMembers() {
      return this.members; }

    public ByteCodeOptimizer.BCOMethodTable getMethodTable() {
      return this.methodTable; }

    /**
     * Identity comparison relies on the interned package name and on the same schema object.
     */
    public boolean samePackage(ByteCodeOptimizer.BCOClass other) {
      return (this.ourPackage == other.getPackage()) && (this.schema == other.getSchema());
    }
  }

  /**
   * Hash key matching members by both name and type, so overloads stay distinct.
   */
  private static class BCOMemberKey
  {
    String name;
    Type type;

    BCOMemberKey(String name, Type type)
    {
      this.name = name;
      this.type = type;
    }

    public int hashCode() {
      return this.name.hashCode() ^ this.type.hashCode(); }

    public boolean equals(Object obj) {
      if ((obj instanceof ByteCodeOptimizer.BCOMemberKey)) {
        ByteCodeOptimizer.BCOMemberKey other = (ByteCodeOptimizer.BCOMemberKey)obj;
        return (this.name.equals(other.name)) && (this.type.equals(other.type));
      }
      return false;
    }
  }

  static
  {
    TypeFactory typeFactory = new TypeFactory(new Lnkd.Finder(){
      public Lnkd find(String name) {
        return null;
      }
    });
    sizeHash.put(typeFactory.construct("Z"), new ByteCodeOptimizer.FieldSizes(0, 250, 245, 230, 224));
    sizeHash.put(typeFactory.construct("B"), new ByteCodeOptimizer.FieldSizes(1, 250, 245, 230, 224));
    sizeHash.put(typeFactory.construct("C"), new ByteCodeOptimizer.FieldSizes(2, 239, 246, 232, 225));
    sizeHash.put(typeFactory.construct("S"), new ByteCodeOptimizer.FieldSizes(3, 251, 246, 231, 225));
    sizeHash.put(typeFactory.construct("I"), new ByteCodeOptimizer.FieldSizes(4, 252, 247, 233, 226));
    sizeHash.put(typeFactory.construct("J"), new ByteCodeOptimizer.FieldSizes(5, 253, 248, 234, 227));
    sizeHash.put(typeFactory.construct("F"), new ByteCodeOptimizer.FieldSizes(6, 252, 247, 233, 226));
    sizeHash.put(typeFactory.construct("D"), new ByteCodeOptimizer.FieldSizes(7, 253, 248, 234, 227));

    invalidBCO = new ByteCodeOptimizer.BCOClass();
  }

  /**
   * Only String, Class and Object count; null class names, such as primitives, return false.
   */
  static boolean maybeInternedClass(Type t)
  {
    String className = t.getClassName();
    return (className != null) && ((className.equals("java.lang.String")) || (className.equals("java.lang.Class")) || (className.equals("java.lang.Object")));
  }

  static ByteCodeOptimizer.FieldSizes getFieldSizesFor(Type t)
  {
    ByteCodeOptimizer.FieldSizes result = (ByteCodeOptimizer.FieldSizes)sizeHash.get(t);
    // Primitive types use their table entry, and all other types fall back to one of the two
    // reference layouts.
    return result != null ? result : maybeInternedClass(t) ? classRefSizes : classPtrSizes;
  }

  /**
   * The descriptor is cached before its methods are analysed, so member lookups during inlining
   * that reach this same type find it rather than rebuilding it.
   */
  private BCOClass internBCO(Type t, VerifierClass vc, BCOClass bco)
  {
    this.classHash.put(t, bco);
    if (bco.isValid()) {
      bco.inlineMethods(this, vc);
    }
    return bco;
  }

  /**
   * Lookup for the class whose code is being optimized. A nonzero verification status marks a
   * cached entry invalid or substitutes invalidBCO. An invalid result throws, which makes optimize
   * stop.
   */
  private BCOClass lookupBCO(Type t, VerifierClass myClass, Lnkd.Class bc, int verificationStatus)
    throws VerifierException
  {
    BCOClass result = (BCOClass)this.classHash.get(t);

    if (result != null) {
      if (verificationStatus != 0) {
        result.setInvalid();
      }
    }
    else {
      result = verificationStatus != 0 ? invalidBCO : new BCOClass(this, myClass, myClass, bc, myClass.getSource());

      if (result.isValid()) {
        internBCO(t, myClass, result);
      }
      else {
        this.classHash.put(t, invalidBCO);
      }
    }
    if (!result.isValid()) {
      throw new VerifierException("Class is invalid");
    }
    return result;
  }

  /**
   * Lookup for other classes. A cached entry is returned or rejected at once. Otherwise the class
   * is found by name through the compiler finder relative to the caller's source and must be of
   * kind 1. When nothing suitable is found, null is returned. Any exception caches invalidBCO and
   * is rethrown as VerifierException.
   */
  private BCOClass lookupBCO(Type t, VerifierClass myClass)
    throws VerifierException
  {
    BCOClass result = (BCOClass)this.classHash.get(t);

    if (result != null)
    {
      if (!result.isValid()) {
        throw new VerifierException("Class is invalid");
      }
      return result;
    }
    try
    {
      FinderFactory finderFactory = this.verifier.getCompilerFinderFactory();

      ExternalEntity source = myClass.getSource();
      String className = t.getClassName().replace('/', '.');
      ExternalEntity newloc = finderFactory.finder(source).find(new QName(className));

      if ((newloc != null) && (newloc.isKind(1))) {
        VerifierClass vc = this.verifier.verifierClass(newloc);
        Lnkd.Class bc = vc.getLnkdClass();
        result = internBCO(t, vc, new BCOClass(this, myClass, vc, bc, newloc));

        if (!result.isValid()) {
          throw new VerifierException("can't construct valid class");
        }
        return result;
      }

      return result;
    }
    catch (Throwable e)
    {
      this.classHash.put(t, invalidBCO);
      throw new VerifierException("can't find valid class");
    }
  }

  public ByteCodeOptimizer(Verifier verifier)
  {
    this.verifier = verifier;
  }

  /**
   * Returns the pool entry's resolved-using-JVMS flag; the non-searching rewrites below are
   * applied only when it is false.
   */
  boolean isFunky(VerifierCode vcode, OpData op)
  {
    int index = op.getIndex();
    Lnkd.ConstantPool cpool = vcode.getPool();
    Lnkd.Constant memberConstant = cpool.get(index);
    return memberConstant.getResolvedUsingJVMS();
  }

  /**
   * Resolves the pool entry at the op's index to its member, loads the declaring class's
   * descriptor and finds the member by name and type. It returns null when the entry is
   * unresolved, the static flag differs, or any lookup throws.
   */
  BCOMember getMember(VerifierCode vcode, VerifierClass myClass, OpData op, boolean wantStatic)
  {
    int index = op.getIndex();
    Lnkd.ConstantPool cpool = vcode.getPool();
    Lnkd.Constant memberConstant = cpool.get(index);
    Lnkd.Member member = memberConstant.getMember();

    BCOMember result = null;
    try {
      if (member != null) {
        Type t = member.getDeclaring().getType();
        BCOClass mClass = lookupBCO(t, myClass);
        String memberName = member.getName();
        Type mType = member.getType();
        BCOMemberKey key = new BCOMemberKey(memberName, mType);

        BCOMember declMember = (BCOMember)mClass.getMembers().get(key);
        if ((declMember != null) && (declMember.isStatic() == wantStatic))
        {
          result = declMember;
        }
      }
    }
    catch (Throwable ex) {
    }
    return result;
  }

  /**
   * Instance fields always try the offset accessor, since their layout is inherited. Static fields
   * get one only when declared by the class being optimized; other statics are rewritten to a
   * non-searching form that keeps the original two pool-index bytes.
   */
  void optimizeFieldAccess(VerifierCode vcode, VerifierClass myClass, BCOClass myBCO, Type t, OpData op, boolean isGet, boolean isStatic)
  {
    BCOField field = (BCOField)getMember(vcode, myClass, op, isStatic);
    if (field != null) {
      if ((!isStatic) || (field.getDeclaringClass() == myBCO))
      {
        byte[] newBytes = field.quickAccessor(isGet, t);
        if (newBytes != null) {
          Type fType = field.getType();
          getFieldSizesFor(fType);
          vcode.replace(op, newBytes);
        }

      }
      else if (!isFunky(vcode, op)) {
        byte[] nosearch = new byte[3];
        nosearch[0] = ((byte)(isGet ? -34 : -35));
        nosearch[1] = ((byte)op.at(1));
        nosearch[2] = ((byte)op.at(2));
        vcode.replace(op, nosearch);
      }
    }
  }

  /**
   * A final method, or any method of a final class, cannot be overridden, so its inlined body can
   * replace the call directly. Otherwise the call is rewritten to a table call with the slot and
   * argument words including the receiver, each in one byte. Example: slot 7 for (JI) gives
   * argCount 3 + 1 = 4, so the bytes are -15, 7, 4.
   */
  void optimizeInvokeVirtual(VerifierCode vcode, VerifierClass myClass, OpData op)
  {
    BCOMethod method = (BCOMethod)getMember(vcode, myClass, op, false);
    if (method != null) {
      if ((method.isFinal()) || (method.getDeclaringClass().isFinal()))
      {
        byte[] newBytes = method.getInlining();
        if (newBytes != null) {
          vcode.replace(op, newBytes);
          return;
        }
      }
      int m_off = method.getTableOffset(true);
      int n_args = method.getArgCount() + 1;
      if ((m_off <= 255) && (n_args <= 255)) {
        byte[] newBytes = new byte[op.getLength()];
        newBytes[0] = -15;
        newBytes[1] = ((byte)m_off);
        newBytes[2] = ((byte)n_args);
        vcode.replace(op, newBytes);
      }
    }
  }

  /**
   * invokestatic (184) requires a static target; invokespecial and invokestatic each get their own
   * non-searching first byte, and the pool index bytes are kept.
   */
  void optimizeInvokeNonVirtual(VerifierCode vcode, VerifierClass myClass, OpData op) {
    BCOMethod method = (BCOMethod)getMember(vcode, myClass, op, op.getOpcode() == 184);
    if ((method != null) && (!isFunky(vcode, op))) {
      byte[] newBytes = new byte[op.getLength()];
      newBytes[0] = ((byte)(op.getOpcode() == 183 ? -36 : -37));
      newBytes[1] = ((byte)op.at(1));
      newBytes[2] = ((byte)op.at(2));
      vcode.replace(op, newBytes);
    }
  }

  /**
   * Skips bodies whose constant pool has 65533 or more entries. Each op except the last is
   * examined. Any Throwable ends the pass quietly, and replacements already made remain.
   */
  public void optimize(VerifierCode vcode, VerifierClass myClass, int verificationStatus)
  {
    if (vcode.getPool().size() >= 65533) {
      return;
    }
    try {
      Lnkd.Class bc = myClass.getLnkdClass();
      Type t = bc.getType();
      BCOClass myBCO = lookupBCO(t, myClass, bc, verificationStatus);
      for (OpData op = vcode.first(); op.getNext() != null; op = op.getNext()) {
        int opcode = op.getOpcode();
        switch (opcode) {
        case 178:
          optimizeFieldAccess(vcode, myClass, myBCO, t, op, true, true); break;
        case 179:
          optimizeFieldAccess(vcode, myClass, myBCO, t, op, false, true); break;
        case 180:
          optimizeFieldAccess(vcode, myClass, myBCO, t, op, true, false); break;
        case 181:
          optimizeFieldAccess(vcode, myClass, myBCO, t, op, false, false); break;
        case 182:
          optimizeInvokeVirtual(vcode, myClass, op); break;
        case 184:
        case 183:
          optimizeInvokeNonVirtual(vcode, myClass, op); break;
        }
      }
    }
    catch (Throwable e)
    {
    }
  }

  /**
   * Members match only if name, descriptor and modifiers are all equal.
   */
  private static boolean equalSig(Dig.Member lhs, Dig.Member rhs)
  {
    boolean ok = true;
    if (ok) ok = lhs.getName().equals(rhs.getName());
    if (ok) ok = lhs.getDescriptor().equals(rhs.getDescriptor());
    if (ok) ok = lhs.getModifiers() == rhs.getModifiers();
    return ok;
  }

  /**
   * Fields and methods are compared pair by pair in declaration order, so the same members in a
   * different order count as different. The superclass names must also be equal.
   */
  public static boolean equalSig(Dig.Class lhs, Dig.Class rhs)
  {
    boolean ok = true;

    if (ok) ok = lhs.getName().equals(rhs.getName());
    if (ok) ok = lhs.getSuperClass().equals(rhs.getSuperClass());
    Dig.Fields lhsFields = lhs.getFields();
    Dig.Fields rhsFields = rhs.getFields();
    if (ok) ok = lhsFields.count() == rhsFields.count();
    if (ok)
    {
      int fieldCount = lhsFields.count();
      for (int xField = 0; (xField < fieldCount) && (ok); xField++) {
        Dig.Member lhsField = lhsFields.get(xField);
        Dig.Member rhsField = rhsFields.get(xField);
        ok = equalSig(lhsField, rhsField);
      }
    }
    Dig.Methods lhsMethods = lhs.getMethods();
    Dig.Methods rhsMethods = rhs.getMethods();
    if (ok) ok = lhsMethods.count() == rhsMethods.count();
    if (ok)
    {
      int methodCount = lhsMethods.count();
      for (int xMethod = 0; (xMethod < methodCount) && (ok); xMethod++) {
        Dig.Member lhsMethod = lhsMethods.get(xMethod);
        Dig.Member rhsMethod = rhsMethods.get(xMethod);
        ok = equalSig(lhsMethod, rhsMethod);
      }
    }
    return ok;
  }
}
