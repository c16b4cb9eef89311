/*
 * Holds the decoded instructions of one method as a chain whose head is this node, together with
 * the translator, method, temps, constant pool and class that code generation reads. The
 * constructor links element 0 of the ByteCode's instruction map after this node and takes temps,
 * aliases and constants from the method and its translated class. generateCCode walks the chain
 * with getNextToInflate and has each reached instruction write C code through a shared
 * CodeGenerator. It then turns the call, field and class counts gathered along the way into temp
 * requirements and merges them into the class. The info objects, the configuration and the
 * argument count are computed on first request and cached.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.BinaryConstantPool;
import oracle.aurora.ncomp.java.FieldDefinition;

/*

  The InstructionFlow contains a sequence of Instructions decoded
  from a Java ByteCode and numerous pieces of information to
  be used during the generation of C code.

*/

class InstructionFlow extends FlowNode {

    private Aliases aliases = null;
    public Aliases getAliases() {
        return aliases;
    }

    /**
     * Reads through the constant pool set by the constructor, so it fails with a
     * NullPointerException if constants were never set.
     */
    public BinaryConstantPool getBinaryConstantPool() {
        return getConstants().getBinaryConstantPool();
    }

    private BinaryTranslatedClass binaryTranslatedClass = null;
    public BinaryTranslatedClass getBinaryTranslatedClass() {
        return binaryTranslatedClass;
    }

    private ByteCode code = null;
    public ByteCode getCode() {
        return code;
    }

    private ClassRefInfo classRefInfo = null;
    /**
     * Factory for the lazily created ClassRefInfo, which a subclass can override to supply a
     * different instance.
     */
    protected ClassRefInfo computeClassRefInfo() {
        return new ClassRefInfo();
    }
    /**
     * Creates the object on the first call and returns the same one afterwards, so the
     * instructions and generateCCode share one collection per flow.
     */
    public ClassRefInfo getClassRefInfo() {
        if (classRefInfo == null)
            classRefInfo = this.computeClassRefInfo();
        return classRefInfo;
    }

    /*
      Inflates the C code of every reached instruction, then marks
      which caches and stack support the method needs and adds the
      collected method/field/class information to the translated class.
     */

    public CodeGenerator generateCCode() {
        // Inflates the whole chain from the first instruction; passing null as end lets the walk
        // run until getNextToInflate returns null.
        return generateCCode(getInstructions(),null,new CodeGenerator(this));
    } 
  
    /**
     * The walk stops on reaching end, which must be null or lie on the getNextToInflate path from
     * start; otherwise the walk runs off the chain and fails on a null instruction. Unreached
     * instructions are reported on standard output and skipped rather than inflated.
     */
    public CodeGenerator generateCCode(Instruction start, Instruction end, CodeGenerator generator) {

        Instruction instruction = start;
        while (instruction != end) {
            if (instruction.isReached()) {
                instruction.inflateCCode(generator);
            } else {
                System.out.println("-- instruction isReached == false: "+"" + instruction);
            }
            instruction = instruction.getNextToInflate();
        }

        // These tests read the fields, not the getters, so an info object that no instruction
        // requested is not created just to be checked. A positive call count asks for the method
        // execution cache, and a non-leaf call site also asks for the stack overflow check.
        if (methodCallInfo != null) {
            if (this.getMethodCallInfo().totalCount() > 0){
                getTemps().needMethodExecutionCache(true);
            }
            if (this.getMethodCallInfo().getNonLeafCallSiteCount() > 0) {
                getTemps().needCheckStackOverflow(true);
            }
        }

        if (fieldAccessInfo != null) {
            if (this.getFieldAccessInfo().totalCount() > 0) {
                getTemps().needFieldAccessCache(true);
            }
        }

        // Class references turn on the same field access cache flag as field accesses.
        if (classRefInfo != null) {
            if (this.getClassRefInfo().count() > 0) {
                getTemps().needFieldAccessCache(true);
            }
        }

        // Frame stack forms are requested whenever the configuration maintains a stack, whatever
        // the instructions did.
        if (this.getTranslator().getTranslationConfiguration().maintainStack()) {
            getTemps().needFrameStackForms(true);
        }

        // Propagate the collected cross-reference information to the class.
        getBinaryTranslatedClass().getMethodCallInfo().add(getMethodCallInfo());
        // These getters do create empty info objects when none were requested, so the class always
        // receives an object to add.
        getBinaryTranslatedClass().getFieldAccessInfo().add(getFieldAccessInfo());
        getBinaryTranslatedClass().getClassRefInfo().add(getClassRefInfo());

        return generator;
    }

    /**
     * Overridable factory for the lazily built FieldAccessInfo, following the same pattern as
     * ClassRefInfo.
     */
    protected FieldAccessInfo computeFieldAccessInfo() {
        return new FieldAccessInfo();
    }    
    private FieldAccessInfo fieldAccessInfo = null;
    public FieldAccessInfo getFieldAccessInfo() {
        if (fieldAccessInfo == null)
            fieldAccessInfo = this.computeFieldAccessInfo();
        return fieldAccessInfo;
    }

    /**
     * Returns the first kind that matches: expression flow takes precedence over everything, then
     * the debug simple-attribute switch, then null-pointer-check attributes unless the
     * no-attribute debug switch is set, and otherwise a plain FlowState. For example, with
     * expression flow off, Debug.flowsimpleattributes off and optNullPointerCheck on, a
     * FlowStateWithAttributes is returned only if Debug.flownoattribute is false.
     */
    public FlowState makeFlowState(String name) {
        TranslationConfiguration cfg =
            getTranslator().getTranslationConfiguration();
        if (cfg.computeExpressionFlow()) {
            return new StackStateWithTempFlow(name);
        } else if (Debug.flowsimpleattributes) {
            return new FlowStateWithSimpleAttributes(name);
        } else if (cfg.optNullPointerCheck() && !Debug.flownoattribute) {
            return new FlowStateWithAttributes(name);
        } else {
            return new FlowState(name);
        }
    }

    /** Returns the first instruction. */
    public Instruction getInstructions() {
        // The flow node itself is the head of the chain, so its next link is the first
        // instruction.
        return getNext();
    }

    private JavaConstantPool constants = null;
    public JavaConstantPool getConstants() {
        return constants;
    }

    public LocalCVariables getTemps() {
        return temps;
    }

    private LocalCVariables temps = null;

    protected MethodCallInfo computeMethodCallInfo() {
        return new MethodCallInfo();
    }
    
    public MethodCallInfo getMethodCallInfo() {
        if (methodCallInfo == null) {
            methodCallInfo = this.computeMethodCallInfo();
        }
        return methodCallInfo;
    }
    private MethodCallInfo methodCallInfo = null;

    public TranslatedMethod getMethod() {
        return method;
    }
    private TranslatedMethod method = null;

    /**
     * The configuration is taken from the translator at first use and then cached, so a translator
     * set later through setTranslator is not seen here; generateCCode and makeFlowState ask the
     * translator directly each time.
     */
    protected TranslationConfiguration computeConfiguration() {
        return getTranslator().getTranslationConfiguration();
    }
    private TranslationConfiguration configuration = null;
    public TranslationConfiguration getConfiguration() {
        if (configuration == null) {
            configuration = this.computeConfiguration();
        }
        return configuration;
    }
    
    public Translator getTranslator() {
        return translator;
    }
    private Translator translator = null;

    /**
     * Inlining is allowed while the method's total array stores stay strictly below
     * inlinedArrayStoreMaxCount: with the default 20, 19 stores give true and 20 give false.
     */
    boolean canInlineArrayStore() {
        return getCode().getArrayStoreTotalCount()<
              this.inlinedArrayStoreMaxCount;
    }

    boolean hasImplicitFlow() {
        return false;
    }

    /**
       Computes the method's effective argument count.
     */
    protected int computeEffectiveArgCount() {
        return methodArgumentCount();
    }
    /**
     * -1 marks the uncomputed state; methodArgumentCount never returns a negative count, so once
     * cached the value is not recomputed.
     */
    private int effectiveArgCount = -1;
    public int getEffectiveArgCount() {
        if (effectiveArgCount == -1) {
            effectiveArgCount = computeEffectiveArgCount();
        }
        return effectiveArgCount;
    }

    /**
     * This field is shared by all flows and is not final, so changing it affects every later
     * canInlineArrayStore call.
     */
    static int inlinedArrayStoreMaxCount=20;

    /**
     * Counts the declared arguments and adds one for the receiver of an instance method or
     * constructor, with a long or double counting as one argument: an instance method taking (int,
     * long) gives 3, and a static one gives 2.
     */
    private int methodArgumentCount() {
        FieldDefinition methodDefinition = getMethod().getMethod();
        int argumentCount =
           methodDefinition.getType().getArgumentTypes().length;
        if (methodDefinition.isConstructor()||!methodDefinition.isStatic()) {
            argumentCount += 1;
        }
        return argumentCount;
    }

    /**
       Creates an InstructionFlow from ByteCode.
    */

    public InstructionFlow(ByteCode code, Translator translator) {
        this.code = code;
        TranslatedMethod method = code.getMethodTranslator().getTranslatedMethod();
        this.setMethod(method);
        Instruction instructions[] = code.getInstructionMap();
        // Element 0 must be non-null; its prev is set to this node, which makes the flow the head
        // of the chain.
        Instruction inst = instructions[0];
        inst.setPrev(this);
        this.setNext(inst);
        this.translator = translator;
        setTemps(method.getTemps());
        // The cast requires the method's class to be a BinaryTranslatedClass; any other class
        // makes it throw ClassCastException.
        BinaryTranslatedClass binaryTranslatedClass =
           (BinaryTranslatedClass) method.getTranslatedClass();
        this.setBinaryTranslatedClass(binaryTranslatedClass);
        this.setAliases(binaryTranslatedClass.getAliases());
        this.setConstants(binaryTranslatedClass.getJavaConstantPool());
    }

    public void detachInstruction(Instruction instruction) {
        instruction.detach();
    }

    /**
     * Walks every instruction through getNext, not getNextToInflate, until null, skipping
     * unreached ones.
     */
    public void mockC() {
        Instruction instruction = getInstructions();
        while (instruction != null) {
            if (instruction.isReached()) {
                instruction.mockC(this);
            }
            instruction = instruction.getNext();
        }
    }

    public void print() {
        print(getInstructions(),null);
    }

    /**
     * Prints from firstInstruction up to but not including afterLastInstruction, which must be
     * null or lie on the getNext chain.
     */
    public void print(Instruction firstInstruction, Instruction afterLastInstruction) {
        Instruction instruction = firstInstruction;
        while (instruction != afterLastInstruction) {
            System.out.print(instruction.toString());
            instruction = instruction.getNext();
        }
    }

    /**
     * Appends a marker after each instruction whose NullPointerCheck returns true.
     */
    public void printWithAttributes() {
        Instruction instruction = getInstructions();
        while (instruction != null) {
            System.out.print(instruction
                +(instruction.NullPointerCheck()?"+NULL CHECK+":""));
            instruction = instruction.getNext();
        }
    }

    public void setAliases(Aliases aliases) {
        this.aliases = aliases;
    }

    public void setBinaryTranslatedClass(BinaryTranslatedClass translatedClass) {
        this.binaryTranslatedClass = translatedClass;
    }

    public void setCode(ByteCode code) {
        this.code = code;
    }

    public void setConstants(JavaConstantPool constants) {
        this.constants = constants;
    }

    /**
       Sets the first instruction and its sister instructions.
    */

    public void setInstructions(Instruction instructions) {
        // Replaces only this node's next link; unlike the constructor, it does not set the new
        // first instruction's prev.
        this.setNext(instructions);
    }

    public void setMethod(TranslatedMethod method) {
        this.method = method;
    }

    public void setTemps(LocalCVariables variables) {
        this.temps = variables;
    }

    public void setTranslator(Translator translator) {
        this.translator = translator;
    }
}
