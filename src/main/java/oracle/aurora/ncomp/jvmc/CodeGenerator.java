package oracle.aurora.ncomp.jvmc;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.runtime.JTCRuntime;
import oracle.aurora.ncomp.tree.AssignAddExpression;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CaseStatement;
import oracle.aurora.ncomp.tree.CastExpression;
import oracle.aurora.ncomp.tree.ExprExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IfStatement;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.PostIncExpression;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.SwitchStatement;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.UnaryExpression;

/**
 * This class is responsible for the transformation of the Java
 * instruction flow into control construnction in C. The class is
 * responsible for "inflation" operations on an instruction basis.
 *
 * @see InstructionFlow
 */

public class CodeGenerator {
    /**
     * Reference to an enclosing code generator, or null if there
     * is none.
     */
    private CodeGenerator outer = null;
    /**
     * Returns the enclosing generator; null when this one is not nested.
     */
    public CodeGenerator getOuter() {
	return(outer);
    }
    public void setOuter(CodeGenerator initVal) {
	outer = initVal;
    }

    Expression makeArgument(Identifier arg) {
	return new IdentifierExpression(0, arg);
    }

    Expression makeArgument(String arg) {
	return makeArgument(Identifier.lookup("" + arg));
    }

    Expression makeArgument(int arg) {
	return Syntax.make(arg);
    }

    Expression makeResult(Identifier res) {
	return new ExprExpression(0, new IdentifierExpression(0, res));
    }

    Expression makeResult(String res) {
	return makeResult(Identifier.lookup("" + res));
    }

    Expression makeVariableAssignment(Identifier variable,
				      Identifier expression) {
	return new AssignExpression(0,
				    new IdentifierExpression(0, variable),
				    new IdentifierExpression(0, expression));
    }

    private static final Identifier genId_JTC_ATHROW =
		    			Identifier.lookup("JTC_ATHROW");
    private static final Identifier genId_JTC_FINALLY_RET =
		    			Identifier.lookup("JTC_FINALLY_RET");
    private static final Identifier genId_JTC_GOTO = Identifier.lookup("JTC_GOTO");

    /**
     * The pc is ignored here, so every branch uses the same goto macro whatever its target.
     */
    Identifier makeGotoMacro(int pc) {
	return(genId_JTC_GOTO);
    }

    Identifier makeName(String name) {
	return Identifier.lookup(name);
    }

    /**
     * Construct a constant identifier for a "form" of returned value
     * into the runtime macros.
     * @param m the method whose return type selects the form.
     * @param translator the translator used to name the return type.
     * @return an identifier, which could be written into a generated C source.
     */
    public static Identifier withReturningValueWrapperMacroName(TranslatedMethod m,
								Translator translator) {
	// Example: a method whose C return type name is "int" gives a runtime identifier made from
	// "RETURNING_INT".
	return JTCRuntime.make("RETURNING_" +
		JavaMethodTranslator.methodToCReturnTypeName(m, translator).toUpperCase());
    }


    private InstructionFlow flow = null;
    public InstructionFlow getFlow() {
	return(flow);
    }

    /**
     * Build the case statements dispatching a finally return held in
     * the given local variable to the matching return targets.
     */
    public Statement[] getFinallyDispatchStatements(int localIndex) {
	// Only return targets whose pc-holder local matches localIndex become cases; the others belong
	// to a different finally subroutine.
	Vector targets = getFlow().getCode().getMethodTranslator().getSubroutineCallReturnTargets();
	int n = targets.size();
	StatementStack cases = new StatementStack(n);
	Enumeration e = targets.elements();
	for (int k = 0; k < n; k++) {
	    AlwaysBranch branch = (AlwaysBranch) e.nextElement();
	    if (JumpSubroutine.findPCHolderLocalVarIndex(branch.where) == localIndex) {
		Instruction target = branch.getJumpHandler().getSubroutineReturnTarget();
		int pc = target.getPC();
		// The default label is pushed before the case label of the last target in the list, so an
		// unmatched value jumps there. If that last target's local does not match, no default is
		// emitted.
		if (k == n - 1) {
		    /* The last target also serves as the default case */
		    cases.push(new CaseStatement(0, null));
		}
		cases.push(new CaseStatement(0, Syntax.make(pc)));
		cases.push(makeGoto(target.makeLabelName(), target.getPC()));
	    }
	}
	// Returns an empty array when no return target uses this local.
	return cases.toArray();
    }

    Statement makeGoto(String label, int pc) {
	// Concatenating with "" turns a null label into the text "null" instead of passing null to
	// lookup.
	Identifier lident = Identifier.lookup("" + label);
	return new ExpressionStatement(0,
		    new MethodExpression(0, null, makeGotoMacro(pc),
					 new ExpressionStack(1).
					 push(new IdentifierExpression(0, lident)).toArray()));
    }

    private StatementStack code = null;

    public void setCode(StatementStack initVal) {
	code = initVal;
    }
    public StatementStack getCode() {
	return(code);
    }

    /**
     * Always false, so no pc is treated as belonging to an outer generator.
     */
    boolean isOuterPC(int pc) {
	return false;
    }

    public void setFlow(InstructionFlow initVal) {
	flow = initVal;
    }

    /**
     * Every inflate method appends to the statement stack created here, in call order.
     */
    public CodeGenerator(InstructionFlow flow) {
	this.setFlow(flow);
	this.setCode(new StatementStack(10));
    }

    public void
	inflateAssignCallStatement(Expression leftSide,
				   Identifier macroName,
				   Expression[] arguments) {
	ExpressionStatement lastStmt;
	// Builds "leftSide = macroName(arguments);" and appends it to the generated code.
	lastStmt = new ExpressionStatement(0,
	    new AssignExpression(0,
	    			 leftSide,
	    			 new MethodExpression(0, null, macroName,
	    					      new ExpressionStack(1).
	    					      push(arguments).toArray())));
	getCode().push(lastStmt);
    }

    void
	inflateCast(Identifier type, Identifier replace, Expression expr) {
	    ExpressionStatement lastStmt;
	    // Builds "replace = (type)(expr);"; the extra parentheses keep C precedence from splitting
	    // the cast.
	    lastStmt = new ExpressionStatement(0,
		    new AssignExpression(0, new IdentifierExpression(0, replace),
				     new ExprExpression(0,
					    new CastExpression(0,
							       new IdentifierExpression(0, type),
							       new ExprExpression(0, expr)))));
	    getCode().push(lastStmt);
    }

    /**
     * Inflate an instruction emulation call on the level of the
     * abstract syntax tree.
     * @param resExpr an identifier of a generated C variable or
     * throw-away tag. If <b>null</b> then no assignment operation to be
     * generated.
     * @param macroName a macro's name being called on the level of
     * the instruction emulation.
     * @param arguments an array of arguments, which are put within a
     * method call brace.
     */
    public void
	inflateInstruction(Expression resExpr, Identifier macroName,
			   Expression[] arguments) {
	// A null result expression drops the assignment and emits only the macro call.
	if (resExpr == null) {
	    /* Handle the instruction as a "void call" */
	    inflateVoidCallStatement(macroName, arguments);
	} else {
	    /* Handle the instruction as an "assignment call" */
	    inflateAssignCallStatement(resExpr, macroName, arguments);
	}
    }

    public void
	inflateInstruction(String resExpr, Identifier macroName,
			   Expression[] arguments) {
	Expression assignExpr = null;
	if (resExpr == null) {
	    /* Handle the instruction as a "void call" */
	    inflateVoidCallStatement(macroName, arguments);
	} else {
	    /* Handle the instruction as an "assignment call" */
	    inflateAssignCallStatement(
		new IdentifierExpression(0,
					 Identifier.lookup("" + resExpr)),
		macroName,
		arguments);
	}
    }

    void
	inflateInstructionAsLabel(String lname) {
	Statement lastStmt = null;
	Identifier lident = Identifier.lookup("" + lname);
	// An empty statement carrying only the label, so the label has a statement to attach to in C.
	lastStmt = new ExpressionStatement(0, null).
		    addLabels(new IdentifierStack(1).push(lident).toArray());
	getCode().push(lastStmt);
    }

    /**
     * Inflate an conditional instruction emulation call on the level
     * of the abstract syntax tree.
     * It generates the equivalent of:
     * <pre>
     *  if (go_cond(go_arguments)) JTC_GOTO(return_label);
     * </pre>
     * @param go_cond the conditional predicate macro.
     * @param go_arguments the arguments of the predicate call.
     * @param return_label the destination of the branch.
     * @param branch the branch target pc.
     */
    void
	inflateInstructionBranch(Identifier go_cond,
				 Expression[] go_arguments,
				 Expression return_label,
				 int branch) {
	IfStatement lastStmt = null;
	// The if statement has no else branch; when the predicate is false, control falls through to
	// the next statement.
	lastStmt = new IfStatement(0,
	    new MethodExpression(0, null, go_cond,
				 new ExpressionStack(1).
					push(go_arguments).toArray()),
	    new ExpressionStatement(0,
		new MethodExpression(0, null,
		  makeGotoMacro(branch),
		  new ExpressionStack(1).
			push(return_label).toArray())),
	    null);
	getCode().push(lastStmt);
    }

    /**
     * @param go_arguments - the arguments of the go_ret method call
     * @param rets - array of switch construct.
     */
    void
	inflateInstructionFinally(Expression[] go_arguments, Statement[] rets) {
	Statement lastStmt = null;
	// Switches on the value returned by the finally-return macro; rets usually comes from
	// getFinallyDispatchStatements.
	lastStmt = new SwitchStatement(0,
	   new MethodExpression(0, null, genId_JTC_FINALLY_RET,
				new ExpressionStack(1).
					push(go_arguments).toArray()),
	    new StatementStack(1).push(rets).toArray());
	getCode().push(lastStmt);
    }

    /**
     * Inflate an c-expression corresponding to Java's iinc instruction.
     * @param resExpr the name of the incremented C variable.
     * @param num the increment.
     */
    void
	inflateInstructionIncrement(String resExpr, int num) {
	Statement lastStmt = null;
	IdentifierExpression lident = new IdentifierExpression(0,
	    Identifier.lookup("" + resExpr));
	Expression rident = Syntax.make(num);
	Expression rval = null;
	// An increment of exactly 1 becomes "x++"; any other value, including negative ones, becomes
	// "x += num".
	if (num == 1) {
	    rval = new PostIncExpression(0, lident);
	} else {
	    rval = new AssignAddExpression(0, lident, rident);
	}
	lastStmt = new ExpressionStatement(0, rval);
	getCode().push(lastStmt);
    }

    void
    inflateInstructionLoad(String resExpr, String rval) {
	ExpressionStatement lastStmt = null;
	Identifier lident = Identifier.lookup("" + resExpr);
	Identifier rident = Identifier.lookup("" + rval);
	lastStmt = new ExpressionStatement(0, 
		    new AssignExpression(0, new IdentifierExpression(0, lident),
					new IdentifierExpression(0, rident)));
	getCode().push(lastStmt);
    }

    /**
     * Inflate an return instruction emulation call on the level of
     * the abstract syntax tree.
     * @param macroName a macro's name being called on the level of
     * the instruction emulation.
     * @param arguments an array of arguments, which are put within a
     * method call brace.
     */
    void
    inflateInstructionReturn(Identifier macroName,
				   Expression[] arguments) {
	// Frame cleanup is emitted before the exit macro, in a fixed order: definers frame,
	// synchronized this, synchronized class, then dynamic state. Reordering changes the order of
	// the pops in the generated C.
	LocalCVariables temps = getFlow().getTemps();
	//  Generate the return instruction: POP_DEFINERS_FRAME
	if (temps.needDefinersId()) {
	    inflateVoidCallStatement(JTCRuntime.make("POP_DEFINERS_FRAME"), null);
	}
	//  Generate the return instruction: POP_SYNCHRONIZED_THIS
	if (temps.needSyncronizedThis()) {
	    inflateVoidCallStatement(JTCRuntime.make("POP_SYNCHRONIZED_THIS"),
				     null);
	}
	//  Generate the return instruction: POP_SYNCHRONIZED_CLASS
	if (temps.needSyncronizedClass()) {
	    inflateVoidCallStatement(JTCRuntime.make("POP_SYNCHRONIZED_CLASS"),
				     null);
	}
	if (temps.requireDynamicState()) {
	    //  Generate the return instruction: JTC_RESTORE_DYNAMIC_STATE
	    inflateVoidCallStatement(RuntimeNames.RESTORE_DYNAMIC_STATE, null);
	}
	//  Generate an exit instruction macro call
	inflateVoidCallStatement(macroName, arguments);
    }

    void inflateInstructionShift(InstructionTargetForm target,
	   ExpressionStack exprs,
	   Expression label) {
	Identifier macroName = target.getMacroName();
	// In expression form the label receives the result; otherwise the label is appended as the
	// macro's last argument. That push changes the caller's exprs stack.
	if (target.isExpression())
	    inflateAssignCallStatement(label, macroName, exprs.toArray());
	else {
	    exprs.push(label);
	    inflateVoidCallStatement(macroName, exprs.toArray());
	}
    }

    void
	inflateInstructionSwitch(Expression index, Statement[] cases) {
	Statement lastStmt = null;
	lastStmt = new SwitchStatement(0, index,
		new StatementStack(1).push(cases).toArray());
	getCode().push(lastStmt);
    }

    public void
	inflateInstructionThrow(Expression[] arguments) {
	ExpressionStatement lastStmt = null;
	/* Generate THROWN calls */
	lastStmt =
	    new ExpressionStatement(0,
		new MethodExpression(0, null,
				     withReturningValueWrapperMacroName(getFlow().getMethod(),
								getFlow().getTranslator()),
				     new ExpressionStack(1).
		 push(new MethodExpression(0, null, genId_JTC_ATHROW,
					   new ExpressionStack(1).
		    push(arguments).toArray())).
		 toArray()));
	getCode().push(lastStmt);
    }

    void
	inflateTryBlock(Statement[] tryBlock, TryBlockBegin tryBlockBegin) {
	TryBlockBuilder tbuilder = new TryBlockBuilder(this, tryBlock, tryBlockBegin);
	tbuilder.build();
    }

    public void
    inflateVoidCallStatement(Identifier macroName,
					Expression[] arguments) {
	ExpressionStatement lastStmt = null;
	lastStmt =
	    new ExpressionStatement(0,
		    new MethodExpression(0, null, macroName,
					 new ExpressionStack(1).
					 push(arguments).toArray()));
	getCode().push(lastStmt);
    }

    public void push(Statement stmt) {
	getCode().push(stmt);
    }

    public static void
	pushAggregatedMacroCalls(StatementStack stack,
				 Stack imported_methods,
				 int batchSize, String batchMacroPrefix) {
	// Emits imported_methods in batches of batchSize. Example: 7 names with batchSize 3 give
	// macros with suffix 3, 3 and 1. An empty stack emits nothing. A batchSize of 0 or less would
	// loop forever.
	for (int i = 0, n = imported_methods.size(); i < n; ) {
	    int j = i + batchSize;
	    if (j > n) {
		j = n;
	    }
	    int d = j - i;
	    Expression args[] = new Expression[d];
	    for (int k = 0; k < d; k++) {
		Identifier fname = (Identifier)(imported_methods.elementAt(i + k));
		args[k] = new IdentifierExpression(0, fname);
	    }
	    // The macro name is the prefix followed by the batch count, so a macro must exist for each
	    // count from 1 to batchSize.
	    Identifier macroBatchName = Identifier.lookup("" + batchMacroPrefix + d);
	    stack.push(new ExpressionStatement(0,
			    new MethodExpression(0, null, macroBatchName,
						 new ExpressionStack(1).
						 push(args).
						 toArray())));
	    i += d;
	}
    }

}
