/*
 * Keeps one prototype Instruction per JVM opcode in a 256-slot table and hands out fresh copies of
 * them. The static block fills the table once, at class initialization, by passing each prototype
 * to add, which files it under its own opcode number and reports a second prototype for the same
 * number. make looks a prototype up through getPrototype, clones it with cloneNew and links the
 * copy after a given predecessor, so repeated calls build a doubly linked instruction chain. The
 * table has to be allocated before the static block runs, and the textual order of the field and
 * the block ensures this.
 */
package oracle.aurora.ncomp.jvmc;

/**
 * Implements OpcodeConstants so the static block can name opcodes such as iload or goto_w without
 * qualification.
 */
class InstructionFactory implements OpcodeConstants   {

    /**
     * Returns the table slot for op without copying it; an op outside 0 to 255 raises
     * ArrayIndexOutOfBoundsException. An empty slot is reported through Utilities.error with the
     * opcode in the message, and the null slot is then returned, which make tests for before
     * cloning.
     */
    static Instruction getPrototype(int op) {
        Instruction itp = pool[op];
        if (itp == null) {
            Utilities.error("Opcode Not Implemented: " + op);
        }
        return itp;
    }

    /**
     * Registers a prototype under the number its own getOpcodeNumber reports, so the first
     * constructor argument in the static block decides the slot. A slot that is already filled is
     * reported through Utilities.error, and the assignment that follows replaces the old prototype
     * if that call returns.
     */
    private static void add(Instruction inst) {
        int opcode = inst.getOpcodeNumber();
        if (pool[opcode]!=null) {
            Utilities.error("Prototype for Opcode " + opcode + " already exist");
        }
        pool[opcode] = inst;
    }

    /**
     * Creates a new instruction for opcode and appends it after prev. The copy comes from the
     * prototype's cloneNew, so the prototype held in the table is not itself linked into the
     * chain. A null prev starts a new chain; otherwise prev's next link is replaced by the new
     * instruction, and any former successor of prev is not attached to it here.
     */
    static Instruction make(int opcode, Instruction prev) {
        Instruction instructions = getPrototype(opcode);
        if (instructions == null) {
            System.out.println("InstructionFactory: opcode "  + opcode + " NYI.");
            throw new IllegalArgumentException("InstructionFactory: opcode " + opcode + " NYI.");
        }
        // An unimplemented opcode stops above with an IllegalArgumentException after the message,
        // so only a non-null prototype reaches this call.
        Instruction newInstruction = instructions.cloneNew();
        newInstruction.setPrev(prev);
        if (prev != null) prev.setNext(newInstruction);
        return newInstruction;
    }

    /**
     * Indexed by opcode number, with one slot per possible one-byte opcode; slots with no
     * registered prototype stay null. It is declared before the static block so it is allocated
     * when add first runs; moving the block above this line would leave it null and make the first
     * add fail with a NullPointerException.
     */
    static Instruction pool[] = new Instruction[256];
    /**
     * Opcode values used by the static block for nop and aconst_null, matching the JVM encodings
     * 0x00 and 0x01.
     */
    private static final int nop = 0x0;
    private static final int aconst_null = 0x1;

    static {
        // Registration order does not affect lookup, because each prototype lands in its own
        // opcode's slot, but each opcode may appear only once. Across these calls the type strings
        // use "xl" and "xd" for long and double, which take two stack words, and "i", "f" and "a"
        // for the one-word types.
        add(new PushConstant(aconst_null,1,"a","aconst_null", 0, EoType.object));
        // iconst_m1 through iconst_5 carry the pushed value, -1 to 5, in the fifth argument, while
        // bipush and sipush pass 0 there.
        add(new PushConstant(iconst_m1,1,"i","iconst_m1", -1, EoType.sb4));
        add(new PushConstant(iconst_0,1,"i","iconst_0", 0, EoType.sb4));
        add(new PushConstant(iconst_1,1,"i","iconst_1", 1, EoType.sb4));
        add(new PushConstant(iconst_2,1,"i","iconst_2", 2, EoType.sb4));
        add(new PushConstant(iconst_3,1,"i","iconst_3", 3, EoType.sb4));
        add(new PushConstant(iconst_4,1,"i","iconst_4", 4, EoType.sb4));
        add(new PushConstant(iconst_5,1,"i","iconst_5", 5, EoType.sb4));
        add(new PushConstantLong(lconst_0,"lconst_0", 0));
        add(new PushConstantLong(lconst_1,"lconst_1", 1));
        add(new PushConstantFloat(fconst_0,"fconst_0", 0));
        add(new PushConstantFloat(fconst_1,"fconst_1", 1));
        add(new PushConstantFloat(fconst_2,"fconst_2", 2));
        add(new PushConstantDouble(dconst_0,"dconst_0", 0));
        add(new PushConstantDouble(dconst_1,"dconst_1", 1));
        // For bipush and sipush the second argument is 2 and 3, the JVM encoded lengths with a
        // one-byte and a two-byte operand, against 1 for the iconst forms.
        add(new PushConstant(bipush,2,"i","bipush", 0, EoType.sb4));
        add(new PushConstant(sipush,3,"i","sipush", 0, EoType.sb4));
        add(new LoadConstant(ldc,2,"*","ldc"));
        add(new LoadConstant(ldc_w,3,"*","ldc_w"));
        add(new LoadConstantLongOrDouble(ldc2_w,3,"x*","ldc2_w"));
        // Load takes the encoded length, 2 for the forms with an index byte and 1 for the _0 to _3
        // forms, and last the local slot: 0 to 3 for the short forms and 0 for the indexed forms.
        add(new Load(iload,2,"i","iload",0));
        add(new Load(iload_0,1,"i","iload_0",0));
        add(new Load(iload_1,1,"i","iload_1",1));
        add(new Load(iload_2,1,"i","iload_2",2));
        add(new Load(iload_3,1,"i","iload_3",3));
        add(new Load(lload,2,"xl","lload",0));
        add(new Load(lload_0,1,"xl","lload_0",0));
        add(new Load(lload_1,1,"xl","lload_1",1));
        add(new Load(lload_2,1,"xl","lload_2",2));
        add(new Load(lload_3,1,"xl","lload_3",3));
        add(new Load(fload,2,"f","fload",0));
        add(new Load(fload_0,1,"f","fload_0",0));
        add(new Load(fload_1,1,"f","fload_1",1));
        add(new Load(fload_2,1,"f","fload_2",2));
        add(new Load(fload_3,1,"f","fload_3",3));
        add(new Load(dload,2,"xd","dload",0));
        add(new Load(dload_0,1,"xd","dload_0",0));
        add(new Load(dload_1,1,"xd","dload_1",1));
        add(new Load(dload_2,1,"xd","dload_2",2));
        add(new Load(dload_3,1,"xd","dload_3",3));
        add(new Load(aload,2,"a","aload",0));
        add(new Load(aload_0,1,"a","aload_0",0));
        add(new Load(aload_1,1,"a","aload_1",1));
        add(new Load(aload_2,1,"a","aload_2",2));
        add(new Load(aload_3,1,"a","aload_3",3));
        // Store adds a third argument, 1 for int, float and reference and 2 for long and double,
        // matching the stack words each store pops.
        add(new Store(istore,2,1,"i","istore",0));
        add(new Store(istore_0,1,1,"i","istore_0",0));
        add(new Store(istore_1,1,1,"i","istore_1",1));
        add(new Store(istore_2,1,1,"i","istore_2",2));
        add(new Store(istore_3,1,1,"i","istore_3",3));
        add(new Store(lstore,2,2, "xl","lstore",0));
        add(new Store(lstore_0,1,2,"xl","lstore_0",0));
        add(new Store(lstore_1,1,2,"xl","lstore_1",1));
        add(new Store(lstore_2,1,2,"xl","lstore_2",2));
        add(new Store(lstore_3,1,2,"xl","lstore_3",3));
        add(new Store(fstore,2,1,"f","fstore",0));
        add(new Store(fstore_0,1,1,"f","fstore_0",0));
        add(new Store(fstore_1,1,1,"f","fstore_1",1));
        add(new Store(fstore_2,1,1,"f","fstore_2",2));
        add(new Store(fstore_3,1,1,"f","fstore_3",3));
        add(new Store(dstore,2,2,"xd","dstore",0));
        add(new Store(dstore_0,1,2,"xd","dstore_0",0));
        add(new Store(dstore_1,1,2,"xd","dstore_1",1));
        add(new Store(dstore_2,1,2,"xd","dstore_2",2));
        add(new Store(dstore_3,1,2,"xd","dstore_3",3));
        add(new Store(astore,2,1,"a","astore",0));
        add(new Store(astore_0,1,1,"a","astore_0",0));
        add(new Store(astore_1,1,1,"a","astore_1",1));
        add(new Store(astore_2,1,1,"a","astore_2",2));
        add(new Store(astore_3,1,1,"a","astore_3",3));
        add(new Increment());
        // The second argument is the number of object references popped, 0 for static and 1 for
        // instance access; the get forms give "*" as their type string and the put forms an empty
        // one.
        add(new Accessor(getstatic,0,"*","getstatic"));
        add(new Accessor(putstatic,0,"","putstatic"));
        add(new Accessor(getfield,1,"*","getfield"));
        add(new Accessor(putfield,1,"","putfield"));
        add(new NewInstance());
        add(new CheckCast());
        add(new InstanceOf());
        add(new NewPrimitiveArray());
        add(new NewObjectArray());
        add(new NewMultiArray());
        add(new ArrayLength(arraylength,1,1,"i", "arraylength"));
        // aaload alone uses ArrayLoadObject, and the byte, char and short loads give "i" because
        // the JVM widens these elements to int.
        add(new ArrayLoad(iaload,"i","iaload"));
        add(new ArrayLoad(laload,"xl","laload"));
        add(new ArrayLoad(faload,"f","faload"));
        add(new ArrayLoad(daload,"xd","daload"));
        add(new ArrayLoadObject(aaload,"a","aaload"));
        add(new ArrayLoad(baload,"i","baload"));
        add(new ArrayLoad(caload,"i","caload"));
        add(new ArrayLoad(saload,"i","saload"));
        // The count is the stack words popped, namely array reference, index and value: 3 for
        // one-word values and 4 for long and double. aastore alone uses ArrayStoreObject.
        add(new ArrayStore(iastore,3,"iastore"));
        add(new ArrayStore(lastore,4,"lastore"));
        add(new ArrayStore(fastore,3,"fastore"));
        add(new ArrayStore(dastore,4,"dastore"));
        add(new ArrayStoreObject(aastore,3,"aastore"));
        add(new ArrayStore(bastore,3,"bastore"));
        add(new ArrayStore(castore,3,"castore"));
        add(new ArrayStore(sastore,3,"sastore"));
        // nop is built as a Pop of zero words, alongside pop and pop2 with one and two words.
        add(new Pop(nop,0,"nop"));
        add(new Pop(pop,1,"pop"));
        add(new Pop(pop2,2,"pop2"));
        add(new Dup());
        add(new Dupx1());
        add(new Dupx2());
        add(new Dup2());
        add(new Dup2x1());
        add(new Dup2x2());
        add(new Swap());
        // The second argument matches the operand's stack words, 1 for int and float and 2 for
        // long and double.
        add(new UnaryNegation(ineg,1, "i", "ineg", EoMacro.negInt));
        add(new UnaryNegation(lneg,2, "xl","lneg", EoMacro.negLong));
        add(new UnaryNegation(fneg,1, "f", "fneg", EoMacro.negFloat));
        add(new UnaryNegation(dneg,2, "xd","dneg", EoMacro.negDouble));
        // Conversion arguments are the words popped, the result type string, an EoMacro or
        // RuntimeNames entry and an EoType for the result; l2f, l2d, f2l, d2l, d2f and i2c pass
        // null as that type.
        add(new Conversion(OpcodeConstants.i2l,1,"xl","i2l",EoMacro.convertIntLong, EoType.sb8));
        add(new Conversion(OpcodeConstants.i2f,1,"f","i2f",EoMacro.convertIntFloat, EoType.eoFloat));
        add(new Conversion(OpcodeConstants.i2d,1,"xd","i2d",EoMacro.convertIntDouble, EoType.eoDouble));
        add(new NarrowingConversion(l2i,2,"i","l2i",EoMacro.convertLongInt, EoType.sb4));
        add(new Conversion(l2f,2,"f","l2f",EoMacro.convertLongFloat, null));
        add(new Conversion(l2d,2,"xd","l2d",EoMacro.convertLongDouble, null));
        add(new NarrowingConversion(f2i,1,"i","f2i",EoMacro.convertFloatInt, EoType.sb4));
        add(new NarrowingConversion(f2l,1,"xl","f2l",EoMacro.convertFloatLong, null));
        add(new Conversion(f2d,1,"xd","f2d",EoMacro.convertFloatDouble, EoType.eoDouble));
        add(new NarrowingConversion(d2i,2,"i","d2i",EoMacro.convertDoubleInt, EoType.sb4));
        add(new NarrowingConversion(d2l,2,"xl","d2l",EoMacro.convertDoubleLong, null));
        add(new NarrowingConversion(d2f,2,"f","d2f",EoMacro.convertDoubleFloat, null));
        add(new NarrowingConversion(i2b,1,"i","i2b",RuntimeNames.convertIntByte, EoType.sb1));
        add(new NarrowingConversion(i2c,1,"i","i2c",RuntimeNames.convertIntChar, null));
        add(new NarrowingConversion(i2s,1,"i","i2s",RuntimeNames.convertIntShort, EoType.sb2));
        // Binary counts the words of both operands, 2 for int and float and 4 for long and double.
        // Int and long division and remainder name RuntimeNames entries, where the other
        // operations name EoMacro ones.
        add(new Binary(iadd,2,"i", "iadd",EoMacro.addIntInt));
        add(new Binary(ladd,4,"xl","ladd",EoMacro.addLongLong));
        add(new Binary(fadd,2,"f", "fadd",EoMacro.addFloatFloat));
        add(new Binary(dadd,4,"xd","dadd",EoMacro.addDoubleDouble));
        add(new Binary(isub,2,"i", "isub",EoMacro.subIntInt));
        add(new Binary(lsub,4,"xl","lsub",EoMacro.subLongLong));
        add(new Binary(fsub,2,"f", "fsub",EoMacro.subFloatFloat));
        add(new Binary(dsub,4,"xd","dsub",EoMacro.subDoubleDouble));
        add(new Binary(imul,2,"i", "imul",EoMacro.mulIntInt));
        add(new Binary(lmul,4,"xl","lmul",EoMacro.mulLongLong));
        add(new Binary(fmul,2,"f", "fmul",EoMacro.mulFloatFloat));
        add(new Binary(dmul,4,"xd","dmul",EoMacro.mulDoubleDouble));
        add(new Binary(idiv,2,"i", "idiv",RuntimeNames.divIntInt));
        add(new Binary(ldiv,4,"xl","ldiv",RuntimeNames.divLongLong));
        add(new Binary(fdiv,2,"f", "fdiv",EoMacro.divFloatFloat));
        add(new Binary(ddiv,4,"xd","ddiv",EoMacro.divDoubleDouble));
        add(new Binary(irem,2,"i", "irem",RuntimeNames.remIntInt));
        add(new Binary(lrem,4,"xl","lrem",RuntimeNames.remLongLong));
        add(new Binary(frem,2,"f", "frem",EoMacro.remFloatFloat));
        add(new Binary(drem,4,"xd","drem",EoMacro.remDoubleDouble));
        add(new Binary(iand,2,"i", "iand",EoMacro.bitandIntInt));
        add(new Binary(land,4,"xl","land",EoMacro.bitandLongLong));
        add(new Binary(ior, 2,"i", "ior", EoMacro.bitorIntInt));
        add(new Binary(lor, 4,"xl","lor", EoMacro.bitorLongLong));
        add(new Binary(ixor,2,"i", "ixor",EoMacro.bitxorIntInt));
        add(new Binary(lxor,4,"xl","lxor",EoMacro.bitxorLongLong));
        // Shift counts the words of the value plus an int shift amount, so 2 for int and 3 for
        // long. The boolean is true only for the unsigned right shifts.
        add(new Shift(ishl, 2, "i","ishl",false,RuntimeNames.shiftLeftIntInt));
        add(new Shift(ishr, 2, "i","ishr",false,RuntimeNames.shiftRightIntInt));
        add(new Shift(iushr,2, "i","iushr",true,RuntimeNames.shiftRightUnsignedIntInt));
        add(new ShiftLong(lshl, 3, "xl","lshl",false,RuntimeNames.shiftLeftLongInt));
        add(new ShiftLong(lshr, 3, "xl","lshr",false,RuntimeNames.shiftRightLongInt));
        add(new ShiftLong(lushr,3,"xl","lushr",true,RuntimeNames.shiftRightUnsignedLongInt));
        // The last argument is the result pushed under the JVM rules when an operand is NaN: -1
        // for the l variants and 1 for the g variants. lcmp has 0 there, since longs have no NaN.
        add(new Compare(lcmp,4, "lcmp" ,0));
        add(new Compare(fcmpl,2, "fcmpl", -1));
        add(new Compare(fcmpg,2, "fcmpg",  1));
        add(new Compare(dcmpl,4, "dcmpl",-1));
        add(new Compare(dcmpg,4, "dcmpg", 1));
        // The null tests reuse the reference equality entries, ifnull with isEq and ifnonnull with
        // isNotEq, the same names used by if_acmpeq and if_acmpne below.
        add(new Branch(ifnull,  "ifnull",  RuntimeNames.isEq));
        add(new Branch(ifeq,    "ifeq",    EoMacro.eqIntInt));
        add(new Branch(iflt,    "iflt",    EoMacro.ltIntInt));
        add(new Branch(ifle,    "ifle",    EoMacro.leIntInt));
        add(new Branch(ifne,    "ifne",    EoMacro.neIntInt));
        add(new Branch(ifnonnull,"ifnonnull",RuntimeNames.isNotEq));
        add(new Branch(ifgt,    "ifgt",    EoMacro.gtIntInt));
        add(new Branch(ifge,    "ifge",    EoMacro.geIntInt));
        add(new CompareBranch(if_icmpeq, "if_icmpeq", EoMacro.eqIntInt));
        add(new CompareBranch(if_icmpne, "if_icmpne", EoMacro.neIntInt));
        add(new CompareBranch(if_icmplt, "if_icmplt", EoMacro.ltIntInt));
        add(new CompareBranch(if_icmpgt, "if_icmpgt", EoMacro.gtIntInt));
        add(new CompareBranch(if_icmple, "if_icmple", EoMacro.leIntInt));
        add(new CompareBranch(if_icmpge, "if_icmpge", EoMacro.geIntInt));
        add(new CompareBranch(if_acmpeq, "if_acmpeq", RuntimeNames.isEq));
        add(new CompareBranch(if_acmpne, "if_acmpne", RuntimeNames.isNotEq));
        add(new TableSwitch());
        add(new LookupSwitch());
        add(new AlwaysBranch());
        add(new JumpSubroutine(jsr,3,"a","jsr"));
        add(new AlwaysBranchWide(goto_w, "","goto_w"));
        add(new JumpSubroutineWide(jsr_w,"a","jsr_w"));
        add(new ReturnFromFinallyBranch());
        add(new InvokeVirtual());
        add(new InvokeSpecial());
        add(new InvokeStatic());
        add(new InvokeInterface());
        // ReturnValue takes the words returned, 2 for long and double, while the plain return uses
        // Return with opcode_return.
        add(new ReturnValue(ireturn,1,"ireturn"));
        add(new ReturnValue(lreturn,2,"lreturn"));
        add(new ReturnValue(freturn,1,"freturn"));
        add(new ReturnValue(dreturn,2,"dreturn"));
        add(new ReturnValue(areturn,1,"areturn"));
        add(new Return(OpcodeConstants.opcode_return));
        add(new Throw());
        // Monitor operations have no dedicated subclass; they are built from Instruction directly
        // with an empty type string.
        add(new Instruction(monitorenter,1,1,"","monitorenter"));
        add(new Instruction(monitorexit,1,1,"","monitorexit"));
        add(new Wide());
    }
}
