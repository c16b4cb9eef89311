/*
 * Translates a method loaded from a class file into a C-like statement tree. preTranslate first
 * checks the size of the method's code attribute: small methods are marked inlineable, oversized
 * ones are marked untranslatable, and the rest get a function declaration from
 * translateDeclaration. translateBody then parses the code attribute and builds an instruction
 * flow. It adjusts jumps and runs data flow from the entry point and again from each exception
 * handler. It then inserts try markers, moves subroutine code when handlers exist, and generates
 * statements. The parsed code and the subroutine targets are held per translator until
 * releaseResources clears them. Abstract and native bodies are built separately.
 */
package oracle.aurora.ncomp.jvmc;

import java.io.IOException;
import java.util.Stack;

import oracle.aurora.ncomp.java.BinaryClass;
import oracle.aurora.ncomp.java.BinaryField;
import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;

public class BinaryJavaMethodTranslator extends JavaMethodTranslator {

public BinaryClass getBinaryClass()
{ return (BinaryClass)getMethod().getClassDefinition(); }

public BinaryField getBinaryMethod() { return ((BinaryField) getMethod()); }

public BinaryTranslatedClass getBinaryTranslatedClass()
{ TranslatedClass tc = getTranslatedMethod().getTranslatedClass();
  return (tc instanceof BinaryTranslatedClass) ? (BinaryTranslatedClass)tc : null; }

private CodeAttribute code = null;
public CodeAttribute getCode() { return code; }
/**
 * Returns an empty stack here; getSubroutineCallReturnTargets calls it at most once per cached
 * value.
 */
protected Stack computeSubroutineCallReturnTargets() { return new Stack(); }
/**
 * Computed lazily and cached; releaseResources sets the cache back to null, so the next call
 * computes it again.
 */
public Stack getSubroutineCallReturnTargets() {
    if (subroutineCallReturnTargets==null)
       subroutineCallReturnTargets = computeSubroutineCallReturnTargets();
    return subroutineCallReturnTargets; }
private Stack subroutineCallReturnTargets = null;

/**
 * Both limits are compared with the byte length of the whole code attribute. canInline needs it
 * strictly below 40, and canNotTranslateByteCode rejects only lengths strictly above 0x4000, so
 * exactly 0x4000 bytes is still translated.
 */
private static final int MAX_INLINEABLE_METHOD_SIZE = 40;
private static final int MAX_TRANSLATABLE_METHOD_SIZE = 0x4000;

/**
 * Builds the body from the temporaries' declarations followed by the generated statements. With no
 * code attribute it holds only the declarations. If parsing throws IOException, the message is
 * printed and the body is left empty.
 */
public Statement translateBody(Translator translator) {

    BinaryField m = getBinaryMethod();
    byte[] code_attribute = m.getAttribute(Constants.idCode);
    StatementStack statementStack = new StatementStack(1);
    if (code_attribute != null) {
	m.deleteAttributes(); // XXX use a recursion-protection flag instead so we don't loose any info??
	try {
	    // Stored on this translator so that getCode() below returns the parsed attribute,
	    // including its exception table.
	    setCode(new CodeAttribute(code_attribute,translator));
	    TranslationConfiguration tc = translator.getTranslationConfiguration();
	    boolean verbose = translator.getEnv().verbose() | Debug.verbose;
	    boolean verbose_flowPass = tc.showDataFlow();
	    if (verbose || Debug.showname)
	      System.out.println("\n"+"##################################"+"\n"+
		   "# class "+getBinaryClass().getName()+" "+m.getName()+"(...) "+
				 "idCode:"+Constants.idCode+" "+
				 (m.isStatic()?"static":"virtual")+"\n"+
				 "##################################");

	    ByteCode bc = new ByteCode(this);
	    InstructionFlow iflow = bc.buildInstructionFlow(translator);

	    // all flow rooted methods handle syncronization
	    if (m.isSynchronized())
	        if (m.isStatic())
		  iflow.getTemps().needSyncronizedClass(true);
		else
		  iflow.getTemps().needSyncronizedThis(true);

	    // The maximum stack and frame heights are static on FlowState, so they are reset before
	    // each method's data flow.
	    FlowState.setMaxStackHeight(0);
	    FlowState.setMaxFrameHeight(0);
	    if (verbose || tc.showInstructions()) {
		System.out.println("\n-- inflated flow:" + "\n\n");
		iflow.print(); }

	    AdjustControlFlow adjust = new AdjustControlFlow(iflow);
	    adjust.scan();
	    if (tc.showControlFlow()) {
	        System.out.println("\n-- adjusted jumps flow:"+"\n");
		iflow.print();
	    }
	    if (verbose) {
	      System.out.println("\n-- map:"+"\n");
	      Instruction[] map = bc.getInstructionMap();
	      for (int i = 0; i < map.length; i++)
		 System.out.print(" "+map[i]);
	      System.out.println(""); }

	    ExceptionTableInfo exception_table[] = getCode().getExceptionTable();

	    {
	      try {
		   // The entry flow state is created with an empty name; handler walks below use "a"
		   // instead.
		   FlowState fs = iflow.makeFlowState("");
		    // virtual root flowstate initialize as virtual
		    if (!m.isStatic() && tc.optVirtual())
		      fs.setAsVirtual();
		    DataFlowWalker walker = new DataFlowWalker(iflow,fs);
		    walker.iterate();

		   // run the data flow again starting from each exception handler
		   short exception_table_size = getCode().getExceptionTableLength();
		   Instruction[] map = bc.getInstructionMap();
		   for (short i=0;i < exception_table_size;i++) {
		       // Each handler PC indexes the instruction map directly, and the walk starts from
		       // that instruction's label.
		       Instruction instruction = map[exception_table[i].getHandlerPc()];
		       if (verbose)
			 System.out.println("\n-- exception flow, instr: "+instruction+" idx: "+instruction.getPC());
		       Instruction start = instruction.getLabel();
		       // need to build flow state 'a' -> location of exception object
		       FlowState fsa = iflow.makeFlowState("a");
		       if (!m.isStatic() && tc.optVirtual())
			 fsa.setAsVirtual();
		       DataFlowWalker walker_ = new DataFlowWalker(iflow,fsa);
		       walker_.iterate(start);
		   }
	       } catch (Exception x) {
		   System.out.println("\n-- error in data flow: when translating "+Syntax.toString(getMethod())+
				      " of "+getMethod().getClassDefinition());
		   x.printStackTrace(System.out);
		   iflow.print();
		   throw new RuntimeException(x.toString());
	      }
	      if (verbose_flowPass | Debug.dataflowwalker) {
		System.out.println("\n-- after data flow:" + "\n");
		if (Debug.instructionverbose)
		  iflow.printWithAttributes();
		else
		  iflow.print();
		System.out.println("");
	      }
	      if (tc.showMockC()) {
		System.out.print("\n-- 'C' code:"+"\n\n"+getMethod()+"\n"+'{');
		iflow.mockC();
		System.out.println("\n}\n");
	      }
	    }

	   // Try-block markers are inserted only after every data-flow pass, so the handler walks ran
	   // on the unrestructured flow.
	   short exception_table_size = getCode().getExceptionTableLength();
	   for (short i=0;i < exception_table_size;i++)
	       exception_table[i].insertTryBlockMarkers(iflow);

	    if (exception_table_size>0 && verbose_flowPass) {
	        System.out.println("\n-- after exception flow restructuring:"+"\n");
		iflow.print();
		System.out.println("");
	    }

	    // move code under JSR (with operand attached markup) [SubRoutine]
	    // label "jmps" to prepare successors for code gen
	    if (exception_table_size>0) {
	        SubroutineJumpBubbler sb = new SubroutineJumpBubbler(iflow);
		sb.iterate();
		if (verbose_flowPass) {
		   System.out.println("\n-- after JSR Bubbling Pass:"+"\n");
		   iflow.print();
		   System.out.println("");
		}
	    }

	   // Declarations and code are pushed only here, so when inflateCStatements is off, the body
	   // stays empty.
	   if (tc.inflateCStatements()) {
	     CodeGenerator generator = iflow.generateCCode();
	     statementStack
		.push(getTranslatedMethod().getTemps().declarations())
		.push(generator.getCode().toArray());
	   }
	}
	catch (IOException e) {
	  System.out.println("BinaryBinaryJavaMethodTranslator translate() e: "+e); }
    }
    else {
	System.out.println("BinaryBinaryJavaMethodTranslator translate() - empty method body, "+m+" of "+m.getClassDefinition());
	statementStack.push(getTranslatedMethod().getTemps().declarations()); }

    // Set after translation because the flow passes decide whether a catch frame must be
    // remembered.
    getTranslatedMethod().getFunction().
       hasVolatileArguments(getTranslatedMethod().getTemps().needRememberCatchFrame());

    return new CompoundStatement(0,new StatementStack(1).push(statementStack.toArray()).toArray());
}

/**
 * Produces one expression statement: the returning-value wrapper macro called with
 * JTC_ABSTRACT_CALL() as its only argument.
 */
public Statement translateBodyAbstract(Translator translator) {
    Identifier wrapper = CodeGenerator.withReturningValueWrapperMacroName(getTranslatedMethod(),translator);
    return new CompoundStatement(0,
	    new StatementStack(1)
	      .push(new ExpressionStatement(0,
	       new MethodExpression(0,null,wrapper,
		 new ExpressionStack(1)
		  .push(new MethodExpression(0,null,Identifier.lookup("JTC_ABSTRACT_CALL"),
					 new ExpressionStack(0).toArray())).toArray()))).toArray());
}

public Statement translateBodyNative(Translator translator) {
    return translator.makeNativeMethodTranslator(getTranslatedMethod()).translateBodyNative(translator); }

/**
 * Gives the letter prefix for a generated parameter name. Type codes 0 through 4 share "i", and
 * any code not listed falls to "a".
 */
protected String getPrefix(Type t) {
    switch(t.getTypeCode()) {
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
	return "i";
    case 5:
	return "l";
    case 6:
	return "f";
    case 7:
	return "d";
    default:
	return "a"; }}

private final boolean canInline(byte[] code_attribute) {
    return (code_attribute.length < MAX_INLINEABLE_METHOD_SIZE); }

private final boolean canNotTranslateByteCode(byte[] code_attribute) {
    return (code_attribute.length > MAX_TRANSLATABLE_METHOD_SIZE); }

public BinaryJavaMethodTranslator(TranslatedMethod methodnew) { super(methodnew); }

/**
 * Acts only when no function exists yet and the method is still translatable. A method without a
 * code attribute still gets its declaration. An oversized one returns early without a declaration.
 */
public void preTranslate(Translator translator) {
    TranslatedMethod translatedMethod = getTranslatedMethod();
    if (translatedMethod.getFunction()==null && translatable()) {
	byte[] code_attribute = getBinaryMethod().getAttribute(Constants.idCode);
	if (code_attribute!=null) {
	    if (canInline(code_attribute))
		inlineable(true);
	    // Inlineability is set before the size rejection, so a method could be marked inlineable
	    // and still be rejected in principle; with these limits the two never overlap.
	    if (canNotTranslateByteCode(code_attribute)) {
		System.out.println("bytecode too big: "+translatedMethod);
		translatable(false);
		return;
	    }
	}
	translateDeclaration(translator,null);
    }
}
/**
 * Dropping both fields lets the parsed code be reclaimed and forces the subroutine targets to be
 * recomputed on the next call.
 */
protected void releaseResources(Translator translator) {
    super.releaseResources(translator);
    setCode(null);
    setSubroutineCallReturnTargets(null); }

public void setCode(CodeAttribute code_) { code = code_; }
public void setSubroutineCallReturnTargets(Stack stack) { subroutineCallReturnTargets = stack; }
/**
 * Parameter lists begin with the calling convention's required arguments. An instance method then
 * gets its receiver, typed EoType.object and named "a0". Each declared argument follows, named by
 * getPrefix plus the running position, which advances by FlowState.typeWidth. For example, if that
 * width is 1 for an int code and 2 for a long code, an instance method taking those two types gets
 * a0, i1, l2.
 */
protected void translateDeclaration(Translator translator, Statement statement) {

    Type[] targets = getMethod().getType().getArgumentTypes();
    int n_targets = targets.length;
    int arg_pos = 0;
    // Sized for the declared arguments plus three extra entries.
    TypeStack args = new TypeStack(n_targets+3);
    IdentifierStack names = new IdentifierStack(n_targets+3);
    CallingConventions c = translator.getCallingConventions();
    args.push(c.getMethodRequiredArgumentTypes());
    names.push(c.getMethodRequiredArgumentNames()); // XXXX does this work right for static methods
    if (getTranslatedMethod().isInstanceMethod()) {
	args.push(EoType.object);
	names.push(Identifier.lookup("a"+arg_pos));
	arg_pos++; }
    for (int i = 0; i < n_targets; i++) {
	Type target = targets[i];
	args.push(translator.typeToTargetType(target));
	names.push(Identifier.lookup(getPrefix(target)+arg_pos));
	arg_pos += FlowState.typeWidth(target); }
    getTranslatedMethod().buildFunction(translator,args.toArray(),names.toArray(),statement);
}
}
