/*
 * Builds the generated-code trees for one call site that invokes a method through a
 * cross-reference use entry. The output is a macro named after the call site and, when needed,
 * driver functions that locate the callee at run time. The constructor fixes argument names and
 * types, the interpreted-call path (driverCall) and the function-pointer invocation
 * (invokeMethodFptrAndReturn), and each strategy then splices these in. Static and nonvirtual
 * calls become a direct call by function name when the callee is available as a C function, and
 * otherwise a driver backed by a method inline cache. Virtual calls use a vtable slot when a valid
 * one exists and a polymorphic inline cache otherwise; interface calls always use the polymorphic
 * cache. Drivers for static and nonvirtual calls may be shared between call sites through the
 * static driverCache, and a shared driver then receives the caller's constant-pool index at run
 * time.
 */
package oracle.aurora.ncomp.jvmc;

import java.util.Hashtable;

import oracle.aurora.ncomp.java.BinaryClass;
import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.BatchEnvironment;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.ArrayExpression;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.DeclarationStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IfStatement;
import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.TypeExpression;
import oracle.aurora.ncomp.tree.UnaryExpression;
import oracle.aurora.ncomp.tree.cpp.Block;

/**
 * Each instance serves one use entry. The make* methods read the state fixed by the constructor
 * plus the sharing flags that trackUseEntry sets, so makeSpecial and makeStatic record the use
 * before anything reaches makeDefinition. The public entry points are makeInterface, makeSpecial,
 * makeStatic, makeVirtual and the two dispatch builders.
 */
public class XrefMethodInvocationBuilder extends MethodInvocationBuilder {

  /**
   * Returns a JTC_GET_CACHED_ACTIVE_CLINT call for the class declaring the called method, or null
   * when the current class's constant pool has no entry for that class. The cast requires the
   * current class to be a BinaryTranslatedClass; any other kind throws ClassCastException. Both
   * callers treat null as "no direct call possible" and fall back to a driver or give up.
   */
  private Expression buildClintLookupForm(Identifier alias) {
    BatchEnvironment env = translator.getEnv();
    JavaConstantPool mcp =
      ((BinaryTranslatedClass) currentTranslatedClass).getJavaConstantPool();
    ClassDeclaration fieldClass =
      calledTranslatedMethod.getMethod().getClassDeclaration();
    // indexObject gives the constant-pool slot of the callee's class in the current class's pool,
    // and a negative result means no such entry exists.
    int sci = mcp.getBinaryConstantPool().indexObject(fieldClass, env);
    if (sci < 0) {
      return null;
    }
    // The inline-cache index is remembered per constant-pool slot, so every lookup of the same
    // class from this class shares one instantiation cache. For example, if slot 12 has no index
    // yet, a new one is allocated and stored against 12, and later calls for slot 12 reuse it
    // instead of allocating again.
    int clintCacheIndex = mcp.getInlineCacheIndex(sci);
    if (clintCacheIndex < 0) {
      clintCacheIndex =currentTranslatedClass.getInlineCache().allocateInstantiationCache();
      mcp.setInlineCacheIndex(sci, clintCacheIndex);
    }
    return new MethodExpression
      (0,
       null,
       idJtcGetCachedActiveClint,
       new ExpressionStack(2).push(Syntax.make(sci)).push(Syntax.make(clintCacheIndex)).toArray());
  }

  // copy of es with its last element replaced by lastReplace
  private static final Expression[] copyReplaceLast(Expression[] es, Expression lastReplace) {
    // Requires es to hold at least one element. For an empty array len becomes -1, the loop does
    // not run, and writing result[0] into a zero-length array throws
    // ArrayIndexOutOfBoundsException. Example: es = {a, b, c} with x gives {a, b, x}, and es
    // itself is left unchanged.
    int len = es.length;
    Expression[] result = new Expression[len];
    int i;
    for (i = 0, len--; i < len; i++)
      result[i] = es[i];
    result[i] = lastReplace;
    return result;
  }

  /**
   * Shared by every builder in the process and keyed by the called method's FieldDefinition. Each
   * value records the driver name and invocation kind of the first builder that registered that
   * method (see trackUseEntry). The shown code only reads and adds entries and never removes them.
   */
  static Hashtable driverCache = new Hashtable();


  //-- MEMBERS

  private static Identifier GET_INTERFACE     = Identifier.lookup("JTC_GET_INTERFACE_METHOD_INTEROP");
  /**
   * GET_INTERFACE and GET_VIRTUAL are the receiver macros passed as rcvrMacro to the dispatch
   * builders. In their miss paths these macros are called with the pool index, effective_mthd,
   * self and offset.
   */
  private static Identifier GET_VIRTUAL       = Identifier.lookup("JTC_GET_VIRTUAL_METHOD_INTEROP");

  /**
   * The decimal text of poolIndex turned into an identifier, so the call site's own constant-pool
   * index is compiled in as a literal. For example, poolIndex 17 yields the identifier "17".
   * Shared drivers use the pool_index parameter instead, and their alias macro passes this literal
   * into it.
   */
  private  Identifier POOL_INDEX;

  /**
   * Names of runtime macros emitted into the generated trees. They are looked up once and reused
   * by every builder.
   */
  private static final Identifier idFalse                          = Identifier.lookup("FALSE");
  private static final Identifier idJomNativeMethodIndex           = Identifier.lookup("JOM_NATIVE_METHOD_INDEX");
  private static final Identifier idJtcDefinePic                   = Identifier.lookup("JTC_DEFINE_PIC");
  private static final Identifier idJtcFptrInvoke                  = Identifier.lookup("JTC_FPTR_INVOKE");
  private static final Identifier idJtcFuncallArgs                 = Identifier.lookup("JTC_FUNCALL_ARGS");
  private static final Identifier idJtcFuncallTypes                = Identifier.lookup("JTC_FUNCALL_TYPES");
  private static final Identifier idJtcGetCachedActiveClint        = Identifier.lookup("JTC_GET_CACHED_ACTIVE_CLINT");
  private static final Identifier idJtcInterpretedMethodP          = Identifier.lookup("JTC_INTERPRETED_METHOD_P");
  private static final Identifier idJtcInvoke                      = Identifier.lookup("JTC_INVOKE");
  private static final Identifier idJtcSearchVtbl                  = Identifier.lookup("JTC_SEARCH_VTBL");
  private static final Identifier idJtcSetNativeMethodFptr         = Identifier.lookup("JTC_SET_NATIVE_METHOD_FPTR");
  private static final Identifier idJtcStoreVtbl                   = Identifier.lookup("JTC_STORE_VTBL");
  private static final Identifier idJtcTraceCacheHit               = Identifier.lookup("JTC_TRACE_CACHE_HIT");
  private static final Identifier idJtcTracePicHit                 = Identifier.lookup("JTC_TRACE_PIC_HIT");
  private static final Identifier idJtcTranslatedMethodIndex       = Identifier.lookup("JTC_TRANSLATED_METHOD_INDEX");
  private static final Identifier idJtcUseVtblEntry                = Identifier.lookup("JTC_USE_VTBL_ENTRY");
  private static final Identifier idJvmcDefineArgumentVector       = Identifier.lookup("JVMC_DEFINE_ARGUMENT_VECTOR");
  private static final Identifier idJvmcDefineResultVector         = Identifier.lookup("JVMC_DEFINE_RESULT_VECTOR");
  private static final Identifier idJvmcDefDriverFptrCache         = Identifier.lookup("JVMC_DEF_DRIVER_FPTR_CACHE");
  private static final Identifier idJvmcDefDriverReceiverCacheAttributes = Identifier.lookup("JVMC_DEF_DRIVER_RECEIVER_CACHE_ATTRIBUTES");
  private static final Identifier idJvmcDefDriverVtblCacheAttributes     = Identifier.lookup("JVMC_DEF_DRIVER_VTBL_CACHE_ATTRIBUTES");
  private static final Identifier idJvmcGloballySetFrameStackTop   = Identifier.lookup("JVMC_GLOBALLY_SET_FRAME_STACK_TOP");
  private static final Identifier idJvmcHitDriverFptrCache         = Identifier.lookup("JVMC_HIT_DRIVER_FPTR_CACHE");
  private static final Identifier idJvmcLoadDriverFptrCache        = Identifier.lookup("JVMC_LOAD_DRIVER_FPTR_CACHE");
  private static final Identifier idJvmcObjectIsNotNull            = Identifier.lookup("JVMC_OBJECT_IS_NOT_NULL");
  private static final Identifier idJvmcPicHit                     = Identifier.lookup("JVMC_PIC_HIT");
  private static final Identifier idTrue                           = Identifier.lookup("TRUE");

  /**
   * Names of locals and parameters in the generated code. Several builders must agree on these:
   * makeDriverCall fills rv and copies the result into r, wrapInReturningBlock declares r, and the
   * dispatch bodies share effective_mthd, is_java, fptr_cache and actual_method_clint_cache.
   */
  private static final Identifier idActualMethodClintCache         = Identifier.lookup("actual_method_clint_cache");
  private static final Identifier idArgs                           = Identifier.lookup("args");
  private static final Identifier idCtx                            = Identifier.lookup("ctx");
  private static final Identifier idCurrentClass                   = Identifier.lookup("current_class");
  private static final Identifier idDefineMethodMtblOffsetCache    = Identifier.lookup("define_method_mtbl_offset_cache");
  private static final Identifier idEffectiveMthd                  = Identifier.lookup("effective_mthd");
  private static final Identifier idFptrCache                      = Identifier.lookup("fptr_cache");
  private static final Identifier idGcMap                          = Identifier.lookup("gc_map");
  private static final Identifier idIdx                            = Identifier.lookup("idx");
  private static final Identifier idIsJava                         = Identifier.lookup("is_java");
  private static final Identifier idJtcClass                       = Identifier.lookup("jtc_class");
  private static final Identifier idJtcClint                       = Identifier.lookup("jtc_clint");
  private static final Identifier idJtcMethod                      = Identifier.lookup("jtc_method");
  private static final Identifier idJtcSb1Array                    = Identifier.lookup("jtc_sb1_array");
  private static final Identifier idJtcidDriver                    = Identifier.lookup("jtcid_driver");
  private static final Identifier idOffset                         = Identifier.lookup("offset");
  private static final Identifier idPoolIndex                      = Identifier.lookup("pool_index");
  private static final Identifier idPrev                           = Identifier.lookup("prev");
  private static final Identifier idR                              = Identifier.lookup("r");
  private static final Identifier idRv                             = Identifier.lookup("rv");
  private static final Identifier idSelf                           = Identifier.lookup("self");
  private static final Identifier idSelfClass                      = Identifier.lookup("self_class");
  private static final Identifier idUb4                            = Identifier.lookup("ub4");

  /**
   * Parameter names of the generated driver and alias macro: self first when the method is an
   * instance method, then a1..aN. Index i lines up with index i of makeDeclTypes, which
   * makeDriverCall depends on.
   */
  protected Identifier[] declArgs;

  /**
   * Argument expressions for calling the target, built by the called TranslatedMethod from
   * selfArg. They follow the required calling-convention arguments in each generated call.
   */
  protected Expression[] funcallArgs;

  protected Identifier   driver;

  /**
   * The called method, taken from the use entry. It is also the key under which driverCache shares
   * drivers.
   */
  protected FieldDefinition  method;

  /**
   * Name of the function-pointer type for returnType. It is passed to the cache-attribute macros
   * and to JTC_DEFINE_PIC.
   */
  private Identifier fptr_t;

  /**
   * Depends on returnType, so the constructor calls it only after returnType is set.
   */
  private Identifier getFunctionPointerType() {
    return RuntimeType.toFunctionPointerTypeName(this.returnType);
  }

  /**
   * Receiver-cache initializers. The dispatch builders pick the plain one for methods declared on
   * java.lang.Object or java.lang.Class and the object variant for all other classes.
   */
  private static Identifier initObjReceiverCacheMacro = Identifier.lookup("JTC_INIT_DRIVER_OBJ_RECEIVER_CACHE");
  private static Identifier initReceiverCacheMacro = Identifier.lookup("JTC_INIT_DRIVER_RECEIVER_CACHE");

  /**
   * Invocation kinds stored in driverCache entries. trackUseEntry compares them with ==, so each
   * kind must be passed as one of these same Identifier objects.
   */
  static Identifier invokedAsInterface = Identifier.lookup("interface");
  static Identifier invokedAsNonvirtual = Identifier.lookup("nonvirtual");
  static Identifier invokedAsStatic = Identifier.lookup("static");
  static Identifier invokedAsVirtual = Identifier.lookup("virtual");

  /**
   * Name of the use entry. It is used as the alias macro name and as the base from which the name
   * mapper derives driver and miss-driver names.
   */
  private Identifier longName;
  protected Identifier      name;
  /**
   * Builds self (when selfish) followed by a1..aN, one per declared argument. For example, an
   * instance method (int, double) gets {self, a1, a2}. selfish must already be set, so the
   * constructor assigns it before calling this.
   */
  protected Identifier[] makeDeclArguments() {
    int len = method.getType().getArgumentTypes().length;
    IdentifierStack idstk = new IdentifierStack(len+2);
    if (selfish)
      idstk.push(selfArg);
    // Numbering starts at 1, so the names are a1..aN.
    for (int i = 1; i <= len; i++)
      idstk.push(Identifier.lookup("a"+i));
    return idstk.toArray();
  }

  /**
   * Extra macro parameter that receives the callee's result. The alias macros add it only for
   * non-void methods.
   */
  protected static Identifier resultArg = Identifier.lookup("result");

  /**
   * Set to selfArgDefault in the constructor. Passed to makeFuncallArguments and to the rcvrMacro
   * calls of the miss paths.
   */
  protected Identifier selfArg;
  protected static Identifier selfArgDefault = Identifier.lookup("self");

  /**
   * Slot allocator supplied by the constructor's caller. PIC slots come from here for polymorphic
   * dispatch and MIC slots for driven static calls.
   */
  private InlineCache        inlineCache;
  /**
   * Interpreted-callee path from makeDriverCall. For non-void methods it is wrapped in a block
   * that declares r and returns it. It is spliced into the is_java branch of every miss path.
   */
  private Statement              driverCall;
  /**
   * Invocation through fptr_cache built once with the name fptr_cache. It is reused by every
   * cache-hit branch and every native miss branch, so each of those branches returns from the
   * generated function.
   */
  private Statement              invokeMethodFptrAndReturn;

  /**
   * Emits JVMC_GLOBALLY_SET_FRAME_STACK_TOP(ctx, prev) only when the configuration maintains the
   * stack; otherwise it returns null and makeDriverCall's statement list holds no such call.
   */
  private Statement computeSetFrameStackTopForm() {
    if (this.translator.getTranslationConfiguration().maintainStack()) {
      return new ExpressionStatement
        (0,
         new MethodExpression
         (0,
          null,
          idJvmcGloballySetFrameStackTop,
          new ExpressionStack(2).push(new IdentifierExpression(0, idCtx)).push(new IdentifierExpression(0, idPrev)).toArray()));
    } else
      return null;
  }

  /**
   * Caches the form after the first call. A null result is not cached, so with stack maintenance
   * off the configuration is consulted again on every call.
   */
  private Statement getSetFrameStackTopForm() {
    if (this.setFrameStackTopForm == null)
      this.setFrameStackTopForm = this.computeSetFrameStackTopForm();
    return this.setFrameStackTopForm;
  }


  /**
   * Calls the miss driver with the JTC-call required arguments followed by funcallArgs, and
   * returns its result for non-void methods. The name comes from callDriverMissFuncName with the
   * same inputs that makeDefinition uses when it defines the local miss driver.
   */
  protected Statement makeCallMissDriverStmt () {
    Identifier mdname =
      translator.getNameMapper().callDriverMissFuncName(longName,
                                                        (this.currentTranslatedClass.
                                                         getClassDefinition()));

    // The required arguments come first so that the call matches the miss driver's parameter list,
    // which begins with the calling convention's required parameters.
    Expression[] reqS = this.translator.getCallingConventions().
      getJtcCallRequiredArguments();
    return this.wrapAsMayBeReturnStatement
        (new MethodExpression(0, null, mdname,
                        new ExpressionStack(2).push(reqS).push(funcallArgs).toArray()));

  }

  /**
   * Builds the path that runs an interpreted callee. It copies each declared argument into a Java
   * stack vector args, builds a GC map marking which slots hold objects, and calls JTC_INVOKE with
   * the slot count. For non-void methods it also reads slot 0 of the result vector rv into r. With
   * no arguments the vector is RuntimeNames.nullJVMStack, the map pointer is literal 0, the count
   * is 0 and no prolog is emitted.
   */
  protected Statement makeDriverCall() {
    Type[]     dat = makeDeclTypes();
    int        acount = dat.length;
    int        actual = 0;
    Identifier n = Identifier.lookup("0");
    Identifier args = RuntimeNames.nullJVMStack;
    Expression gc_map_p = Syntax.make(actual);
    Statement[] prolog = null;


    // acount counts self too, so any instance method takes this branch.
    if (acount > 0) {
      gc_map_p = new IdentifierExpression(0, this.idGcMap);
      args = this.idArgs;
      Statement[] ss = new Statement[acount];
      ExpressionStack ms = new ExpressionStack(acount);

      int idx = 0;
      Identifier setter;
      Identifier a;
      Identifier idx_s;
      int i = 0;
      while (i < acount) {
        setter = RuntimeNames.javaStackArraySetterFor(dat[i]);
        a = this.declArgs[i];
        // idx counts stack slots, not arguments, so it differs from i once a two-slot value has
        // been placed.
        idx_s = Identifier.lookup(""+idx);
        MethodExpression me =
          new MethodExpression(0, null, setter,
                               new ExpressionStack(3).
                               push(new IdentifierExpression(0, args)).push(new IdentifierExpression(0, idx_s)).
                               push(new IdentifierExpression(0, a)).toArray());
        ss[i] = new ExpressionStatement(0, me);
        // One map entry per slot: TRUE for object-typed arguments and FALSE for others. Doubles
        // and sb8 values add a second FALSE below, keeping the map as long as the slot count.
        // Example: (self, int, double) gives slots 0, 1, 2-3 and map {TRUE, FALSE, FALSE, FALSE},
        // so actual becomes 4.
        ms.push(dat[i] == EoType.object ?
                new IdentifierExpression(0, idTrue) :
                new IdentifierExpression(0, idFalse));
        // two-slot values get an extra map entry
        if ((dat[i] == EoType.eoDouble) ||
            (dat[i] == EoType.sb8)) {
          idx += 2;
          ms.push(new IdentifierExpression(0, idFalse));
        } else
          idx++;
        i++;
      }
      // The slot total, not acount, sizes both the argument vector and the count passed to
      // JTC_INVOKE.
      actual = idx;
      n = Identifier.lookup(""+actual);
      // Prolog order matters: the vector and gc_map must be declared before the setter statements
      // ss that fill the vector.
      prolog = new StatementStack(acount + 2).
        push(new ExpressionStatement
             (0, new MethodExpression
              (0, null, idJvmcDefineArgumentVector,
               new ExpressionStack(2).
               push(new IdentifierExpression(0, this.idArgs)).
               push(new IdentifierExpression(0, n)).toArray()))).
        push(new DeclarationStatement
             (0,0,
              new IdentifierExpression(0, idJtcSb1Array),
              new ExpressionStack(1).
              push(new AssignExpression
                   (0, new IdentifierExpression(0, this.idGcMap),
                    new ArrayExpression(0, new ExpressionStack(1).
                                        push(ms.toArray()).toArray()))).toArray())).push(ss).toArray();
    }

    // Stays null for void methods, so no result is read back.
    Statement pick = null;
    if (returnType != EoType.eoVoid) {
      Identifier getter = RuntimeNames.javaStackArrayGetterFor(returnType);

      pick = new ExpressionStatement
             (0, new MethodExpression
              (0, null, getter,
               new ExpressionStack(3).
               push(new IdentifierExpression(0, idRv)).
               push(new IntExpression(0)).push(new IdentifierExpression(0, idR)).toArray()));
    }

    // Layout: define rv, the argument prolog, the optional frame-stack-top update, the JTC_INVOKE
    // call on actual_method_clint_cache and effective_mthd, then the result pick. The empty
    // statements keep the generated blocks apart. The locals used here are declared by the
    // miss-path bodies that splice this in.
    return new CompoundStatement
               (0, new StatementStack(8).
                push(new ExpressionStatement(0, new MethodExpression
                                             (0, null, idJvmcDefineResultVector,
                                              new ExpressionStack(1).
                                              push(new IdentifierExpression(0, idRv)).toArray()))).
                push(prolog).
                push(new ExpressionStatement(0, null)).
                push(this.getSetFrameStackTopForm()).
                push(new ExpressionStatement(0, null)).
                push(new ExpressionStatement(0, new MethodExpression
                                             (0, null, idJtcInvoke,
                                              new ExpressionStack(6).
                                              push(new IdentifierExpression(0, idActualMethodClintCache)).
                                              push(new IdentifierExpression(0, idEffectiveMthd)).
                                              push(new IdentifierExpression(0, n)).push(gc_map_p).
                                              push(new IdentifierExpression(0, args)).
                                              push(new IdentifierExpression(0, idRv)).toArray()))).
                push(pick).
                push(new ExpressionStatement(0, null)).
                toArray());
  }

  /**
   * Builds JTC_FPTR_INVOKE(return type, JTC_FUNCALL_TYPES(required types..., argument types...),
   * fptr_cache, JTC_FUNCALL_ARGS(cache-call required arguments..., funcallArgs...)). For void
   * methods this is followed by a bare return, and for others the call is itself returned. The
   * statement therefore always leaves the generated function, and callers place it last in their
   * branches.
   */
  private final Statement makeInvokeMethodFptrAndReturn(Identifier fptr_cache) {
    Type[] argTypes = this.declArgTypes;
    int count = argTypes.length;
    ExpressionStack args = new ExpressionStack(count);
    // The type list must follow the same order as the argument list: required parameters first,
    // then declArgTypes, which begins with the object type for self when the method is an instance
    // method.
    args.push(this.translator.getCallingConventions().getMethodRequiredArgumentTypesAsExpressions());
    for (int i = 0; i < count; i++)
      args.push(new IdentifierExpression(0, argTypes[i].getName()));
    Expression[] freqs = args.toArray();
    Expression[] creqs = this.translator.getCallingConventions().getCacheCallRequiredArguments();
      // Void uses the type V, because returnType here is a target type whose name is spliced as an
      // identifier in the non-void case.
      if (this.returnType == EoType.eoVoid)
        return new CompoundStatement
            (0, new StatementStack(2).
             push(new ExpressionStatement
                  (0, new MethodExpression
                   (0, null, idJtcFptrInvoke,
                    new ExpressionStack(4).
                    push(new TypeExpression(0, Type.tType("V"))).
                    push(new MethodExpression
                         (0, null, idJtcFuncallTypes,
                          new ExpressionStack(1).
                          push(freqs).
                          toArray())).
                    push(new IdentifierExpression(0, fptr_cache)).
                    push(new MethodExpression
                         (0, null, idJtcFuncallArgs,
                          new ExpressionStack(2).
                          push(creqs).
                          push(funcallArgs).
                          toArray())).
                    toArray())
                   )).
             push(new ReturnStatement
                  (0, null
                   )).
             toArray()
             );
      else
        return new ReturnStatement
               (0, new MethodExpression
                (0, null, idJtcFptrInvoke,
                 new ExpressionStack(4).
                 push(new IdentifierExpression(0, this.returnType.getName())).
                 push(new MethodExpression
                      (0, null, idJtcFuncallTypes,
                       new ExpressionStack(1).
                       push(freqs).
                       toArray())).
                 push(new IdentifierExpression(0, fptr_cache)).
                 push(new MethodExpression
                      (0, null, idJtcFuncallArgs,
                       new ExpressionStack(2).
                       push(creqs).
                       push(funcallArgs).
                       toArray())).
                 toArray())
                );
  }

  /**
   * Lazily filled by getSetFrameStackTopForm.
   */
  private Statement setFrameStackTopForm = null;
  /**
   * The class whose code is being generated. Its constant pool, inline cache and class definition
   * drive naming and clint lookups.
   */
  protected TranslatedClass             currentTranslatedClass;
  /**
   * Translated view of method. The constructor calls makeFuncallArguments on it before any null
   * check, so it must be non-null for construction to succeed.
   */
  private TranslatedMethod      calledTranslatedMethod;
  protected Translator                       translator;
  /**
   * Target types matching declArgs, computed once in the constructor and reused by every
   * definition.
   */
  private Type[]                declArgTypes;
  /**
   * Target type of the method's return type. Comparing it with EoType.eoVoid chooses between
   * statement and return forms and decides whether macros gain a result parameter.
   */
  protected Type                        returnType;

  /**
   * Keeps void calls as plain statements, because a void call cannot be returned as a value.
   */
  private Statement wrapAsMayBeReturnStatement(Expression e) {
    if (this.returnType == EoType.eoVoid)
      return new ExpressionStatement(0, e);
    else
      return new ReturnStatement(0, e);
  }

  /**
   * Declares r with the type string of t, runs stmt (which stores the result into r), then returns
   * r. makeDriverCall's result getter writes into r, so the two only work together.
   */
  private Statement wrapInReturningBlock(Statement stmt, Type t) {
    Identifier tid =
      Identifier.lookup(t.typeString("", true, true).toString());
    return new CompoundStatement
      (0,  new StatementStack(4).
           push(new DeclarationStatement
                (0, 0, new IdentifierExpression(0, tid),
                 new ExpressionStack(1).
                 push(new IdentifierExpression(0, idR)).toArray())).
           push(stmt).
           push(new ExpressionStatement(0, null)).
           push(new ReturnStatement
                (0, new IdentifierExpression(0, idR)
                 )).
           toArray()
       );
  }


  /**
   * Definition without a miss driver. makeDrivenStatic uses it, and its miss handling is inline.
   */
  protected Syntax makeDefinition(Statement driverBody) {
    return this.makeDefinition(driverBody, null);

  }

  /**
   * Emits the driver and the call-site macro. In shared mode the driver takes a ub2 pool_index
   * after the required parameters, and the macro passes POOL_INDEX into it. When
   * noDriverDefinition is set, only a declaration is produced and the name is reused from
   * driverCache. In local mode the driver has no pool parameter, an optional miss driver is
   * emitted, and the macro calls the driver directly.
   */
  protected Syntax makeDefinition(Statement driverBody, Statement missDriverBody) {
    Environment    env = new Environment();
    Type[]         argtypes = declArgTypes;
    Type           rtype = returnType;
    // noDriverDefinition is set only by trackUseEntry when a driverCache entry for this method
    // already exists, so the lookup here finds that entry and the call sites share the first
    // registrant's name.
    Identifier     mdname = this.noDriverDefinition
      ? ((XrefMethodInvocationBuilderCacheEntry) driverCache.get(this.method)).name
      : translator.getNameMapper().callDriverFuncName(longName, this.currentTranslatedClass.getClassDefinition());

    CallingConventions conv = translator.getCallingConventions();
    Type []          reqT   = conv.getMethodRequiredArgumentTypes();
    Identifier[]  reqN      = conv.getMethodRequiredArgumentNames();
    Expression[] jtccreqs   = conv.getJtcToJtcCallRequiredArguments();

    SourceField missDef = null;

    // Only trackUseEntry sets shareCall, so builders whose kind never went through it always take
    // the local branch.
    if (this.shareCall) {
      SourceField m;
      // A declaration with a null body, because another builder already defines this driver under
      // the same name.
      if (this.noDriverDefinition) {
      m = new SourceField(env, null,
              "\nexternal decl for driver "+this.method.niceFQSignature()+"\n",
              0,
              Type.tMethod(rtype,
                           new TypeStack(3).
                           push(reqT).
                           push(Type.tType("Loracle/aurora/ncomp/jvmc/ub2;")).
                           push(argtypes).
                           toArray()),
              mdname,
              new IdentifierStack(3).
              push(reqN).
              push(idPoolIndex).
              push(this.declArgs).
              toArray(),
              new IdentifierStack(0).toArray(),
              null);
      } else {
      m = new SourceField(env, null,
              "\nGlobal driver for method "+this.method.niceFQSignature()+"\n",
              0,
              Type.tMethod(rtype,
                           new TypeStack(3).
                           push(reqT).
                           push(Type.tType("Loracle/aurora/ncomp/jvmc/ub2;")).
                           push(argtypes).
                           toArray()),
              mdname,
              new IdentifierStack(3).
              push(reqN).
              push(idPoolIndex).
              push(this.declArgs).
              toArray(),
              new IdentifierStack(0).toArray(),
              new CompoundStatement(0, new StatementStack(1).push(driverBody).toArray()));
      }
      // The literal POOL_INDEX fills the driver's pool_index parameter, so one shared driver
      // serves call sites whose constant-pool indices differ.
      Expression sharedCall = new MethodExpression(0, null, mdname, (new ExpressionStack(3)).push(jtccreqs).push(new IdentifierExpression(0, this.POOL_INDEX)).push(this.funcallArgs).toArray());
      // A macro named longName with the declared arguments plus result for non-void methods. It
      // expands to the shared-driver call, assigning the value to result when there is one.
      SourceField alias = new SourceField
        (env, null, " Shared driver call alias", 0,
                      Type.tMethod(rtype,
                                   new TypeStack(2).
                                   push(argtypes).
                                   push(rtype == EoType.eoVoid ? new Type[0] : new Type[] {rtype}).
                                   toArray()),
                      longName,
                      new IdentifierStack(2).
                      push(this.declArgs).
                      push(rtype == EoType.eoVoid ? new Identifier[0] : new Identifier[] {resultArg}).
                      toArray(),
                      new IdentifierStack(0).toArray(),
                      new CompoundStatement(0, new StatementStack(1).
                                                 push(new ExpressionStatement
                                                      (0, rtype == EoType.eoVoid ? sharedCall : new AssignExpression(0, new IdentifierExpression(0, resultArg), sharedCall))).
                                                 toArray()));

      // The macro comes before the driver in the block.
      Syntax[] xsyntax = new Syntax[] {translator.makePoundDefineMacro(alias), m};
      return new Block(null, xsyntax);
    } else {
      // A driver local to this class, with no pool-index parameter. The dispatch bodies then use
      // the literal POOL_INDEX because shareCall is false.
      SourceField m =
        new SourceField
            (env, null,
             "\nLocal driver for method "+this.method.niceFQSignature()+"\n",             8,
             Type.tMethod(rtype,
                          new TypeStack(2).
                          push(reqT).
                          push(argtypes).
                          toArray()),
             mdname,
             new IdentifierStack(2).
             push(reqN).
             push(this.declArgs).
             toArray(),
             new IdentifierStack(0).toArray(),
             new CompoundStatement(0, new StatementStack(1).push(driverBody).toArray()));

      // Only this local branch emits a miss driver, and only when a miss body is given. The name
      // comes from callDriverMissFuncName, matching makeCallMissDriverStmt.
      if (missDriverBody != null) {
         missDef =
          new SourceField
              (env, null,
               "\nLocal miss-driver for method "+this.method.niceFQSignature()+"\n",             8,
               Type.tMethod(rtype,
                            new TypeStack(2).
                            push(reqT).
                            push(argtypes).
                            toArray()),
               translator.getNameMapper().callDriverMissFuncName(longName, this.currentTranslatedClass.getClassDefinition()),
               new IdentifierStack(2).
               push(reqN).
               push(this.declArgs).
               toArray(),
               new IdentifierStack(0).toArray(),
               new CompoundStatement(0, new StatementStack(1).push(missDriverBody).toArray()));
      }

      // The void form drops the result parameter; the non-void form assigns the driver call to
      // result.
      SourceField alias;
      if (rtype == EoType.eoVoid) {
        alias = new SourceField
          (env, null, " Driver call alias", 0,
                        Type.tMethod(Type.tType("Loracle/aurora/ncomp/tree/Expression;"),
                                     new TypeStack(1).
                                     push(argtypes).
                                     toArray()),
                        longName,
                        new IdentifierStack(1).
                        push(this.declArgs).
                        toArray(),
                        new IdentifierStack(0).toArray(),
                        new CompoundStatement(0, new StatementStack(1).
                                                   push(new ExpressionStatement(0,
                                                                                new MethodExpression(0, null, mdname, (new ExpressionStack(2)).push(jtccreqs).push(funcallArgs).toArray()))).toArray()));
      } else {
        alias = new SourceField
          (env, null, " Driver call alias", 0,
                        Type.tMethod(Type.tType("Loracle/aurora/ncomp/tree/Expression;"),
                                     new TypeStack(2).
                                     push(argtypes).
                                     push(rtype).
                                     toArray()),
                        longName,
                        new IdentifierStack(2).
                        push(this.declArgs).
                        push(resultArg).
                        toArray(),
                        new IdentifierStack(0).toArray(),
                        new CompoundStatement(0, new StatementStack(1).
                                                   push(new ExpressionStatement(0,
                                                                                new AssignExpression(0, new IdentifierExpression(0, resultArg),
                                                                                                     new MethodExpression(0, null, mdname, (new ExpressionStack(2)).push(jtccreqs).push(funcallArgs).toArray())))).toArray()));
        }
      // missDef is null when no miss body was given.
      Syntax[] xsyntax = new Syntax[] {translator.makePoundDefineMacro(alias), missDef, m};
      return new Block(null, xsyntax);
    }
  }

  /**
   * A direct call by name is chosen when canCallMethodFunctionByName holds. Otherwise the call
   * goes through a driver with a method inline cache.
   */
  private Syntax makeDirectOrDrivenStatic(Identifier rcvrMacro) {
    if (canCallMethodFunctionByName()) {
      return makeDirectStatic(rcvrMacro);
    }
    return makeDrivenStatic(rcvrMacro);
  }

  /**
   * Builds a macro that calls the callee's C function by name. Within the same class the required
   * arguments are passed as they are. Across classes the last required argument is replaced by a
   * cached clint lookup, and the callee's declaration is emitted with the macro. If the lookup
   * cannot be built, it falls back to a driven static call.
   */
  private Syntax makeDirectStatic(Identifier rcvr) {
    translator.getEnv();
    Identifier lambdaName = translator.getNameMapper().functionName(this.method);
    CallingConventions cc = translator.getCallingConventions();
    Expression[] jtccreqs              = cc.getJtcToJtcCallRequiredArguments();
    // Macro parameters are the declared arguments, plus result when the method returns a value.
    Identifier[] argumentsAndPossibleResult =
      returnType == EoType.eoVoid ? declArgs
                                  : new IdentifierStack(declArgs.length+1).
                                    push(declArgs).push(resultArg).toArray();

    // A same-class call needs no declaration and no clint lookup.
    if (sameClassMethodCall()) {
      UnaryExpression e = new MethodExpression(0, null, lambdaName, (new ExpressionStack(2)).push(jtccreqs).push(funcallArgs).toArray());
      if (returnType != EoType.eoVoid)
        e = new AssignExpression(0, new IdentifierExpression(0, resultArg), e);
      return translator.makePoundDefineMacro(("Local direct call "+this.method),
                                                     longName, argumentsAndPossibleResult, e);
    }
    // The callee's declaration is renamed to its mapped function name, so the emitted prototype
    // matches the name the macro calls.
    FieldDefinition calledMethodDecl = calledTranslatedMethod.buildMethodDeclaration();
    calledMethodDecl.setName(lambdaName);
    Expression cs = buildClintLookupForm(lambdaName);
    if (cs == null) {
      return makeDrivenStaticAsFailureOfMakeDirectStatic(rcvr);
    }
    // Example: required arguments {x, y, z} become {x, y, clintLookup}, with the original array
    // left as it was.
    Expression[] jtccreqs2 = copyReplaceLast(jtccreqs, cs);
    UnaryExpression e = new MethodExpression(0, null, lambdaName, (new ExpressionStack(2)).push(jtccreqs2).push(funcallArgs).toArray());
    if (returnType != EoType.eoVoid)
      e = new AssignExpression(0, new IdentifierExpression(0, resultArg), e);
    Syntax[] xsyntax = new Syntax[] { calledMethodDecl,
                                      translator.makePoundDefineMacro("Direct call "+this.method.niceFQSignature(),
                                                                      longName, argumentsAndPossibleResult, e) };
    return new Block(null, xsyntax);
  }

  /**
   * Translates the called system-native method's body inline and wraps it as a macro. It can
   * return null when makeSystemNativeDriverDefinition fails, which makeDrivenStatic handles by
   * building a normal driver.
   */
  private Syntax makeDirectSystemNative(BinaryNativeMethodTranslator mt) {
    translator.makeMethodTranslator(this.calledTranslatedMethod).preTranslate(translator);
    mt.setCurrentClass(this.currentTranslatedClass);
    Statement driverBody = mt.translateBodyNative(translator);
    return makeSystemNativeDriverDefinition(driverBody);
  }


  /**
   * Builds a polymorphic-inline-cache dispatch for a virtual or interface call: a fresh PIC slot,
   * a driver body that probes it, and a miss-driver body that resolves the callee and refills the
   * slot. arity is passed to JTC_DEFINE_PIC with fptr_t. receiver is an extra statement placed
   * early in the miss body: makeVirtual supplies the offset-cache definition and makeInterface
   * passes null.
   */
  public Syntax makeDispatchingWithInlineCache (int arity, Identifier rcvrMacro, Expression receiver) {
    Identifier searchPic = Identifier.lookup("JVMC_SEARCH_PIC_N");
    Identifier storePic = Identifier.lookup("JVMC_STORE_PIC_N");
    // Each call allocates a new slot, so the driver and miss driver built here must share this one
    // pic_idx. The driver searches it and the miss driver stores into it.
    Expression pic_idx   = Syntax.make(inlineCache.allocatePIC());

    Identifier recv_class;
    Identifier tmp = method.getClassDeclaration().getName();

    // The same receiver-cache choice is made in makeDispatchingWithVtbl.
    if ((tmp == Constants.idJavaLangObject) || (tmp == Constants.idJavaLangClass))
      recv_class = this.initReceiverCacheMacro;
    else
      recv_class = initObjReceiverCacheMacro;

    // Driver body: JVMC_OBJECT_IS_NOT_NULL on self, then self_class, the cache attributes and the
    // clint cache, the PIC definition, the receiver class load and JVMC_SEARCH_PIC_N under the
    // call-site name. On JVMC_PIC_HIT it traces and returns through the cached pointer. Otherwise
    // it falls through to the miss-driver call. Miss body: resolve effective_mthd with rcvrMacro,
    // test it with JTC_INTERPRETED_METHOD_P, and either run driverCall or set fptr_cache from the
    // translated method index, store the PIC slot and invoke.
    return makeDefinition
      (new CompoundStatement
       (0, new StatementStack(4).
        push(new ExpressionStatement
             (0, new MethodExpression
              (0, null, idJvmcObjectIsNotNull,
               new ExpressionStack(2).
               push(new IdentifierExpression(0, idCtx)).
               push(new IdentifierExpression(0, idSelf)).toArray())
              )).
        push(new CompoundStatement
             (0, new StatementStack(7).
              push(new DeclarationStatement
                   (0, 0,
                    new IdentifierExpression(0, idJtcClass),
                    new ExpressionStack(1).
                    push(new AssignExpression
                         (0, new IdentifierExpression(0, idSelfClass),
                          new IntExpression(0)
                          )).toArray()
                    )).
              push(new ExpressionStatement
                   (0, new MethodExpression
                       (0, null, idJvmcDefDriverReceiverCacheAttributes,
                        new ExpressionStack(1).
                        push(new IdentifierExpression(0, fptr_t)).toArray()
                        )
                    )).
               push(new DeclarationStatement
                    (0, 0,
                     new IdentifierExpression(0, idJtcClint),
                     new ExpressionStack(1).
                     push(new AssignExpression
                          (0, new IdentifierExpression(0, idActualMethodClintCache),
                           new IntExpression(0))).toArray()
                          )).
              push(new ExpressionStatement
                   (0,
                    new MethodExpression(0, null, idJtcDefinePic,
                                         (new ExpressionStack(2)).
                                         push(new IdentifierExpression(0, fptr_t)).
                                         push(Syntax.make(arity)).toArray()))).
              push(new ExpressionStatement
                   (0,
                    new MethodExpression(0, null, recv_class,
                                         (new ExpressionStack(2)).
                                         push(new IdentifierExpression(0, idSelf)).
                                         push(new IdentifierExpression(0, idSelfClass))
                                         .toArray()))).
              push(new ExpressionStatement
                   (0,
                    new MethodExpression(0, null, searchPic, (new ExpressionStack(2)).
                                         push(pic_idx).push(Syntax.make(longName.toString())).
                                         toArray()))).
              push(new IfStatement
                   (0, new MethodExpression(0, null, idJvmcPicHit, (new ExpressionStack(0)).
                                            toArray()),
                    new CompoundStatement(0, new StatementStack(3).
                                          push(new ExpressionStatement
                                               (0,
                                                new MethodExpression(0, null, idJtcTracePicHit,
                                                                     (new ExpressionStack(0)).toArray()))).
                                          push(invokeMethodFptrAndReturn).
                                          push(new ExpressionStatement(0, null)).
                                          toArray()
                                          ), null
                    )).
              toArray())).push(this.makeCallMissDriverStmt()).push(new ExpressionStatement(0, null)).toArray()),
       new CompoundStatement
       (0, new StatementStack(10).
        push(new DeclarationStatement
             (0, 0, new IdentifierExpression(0, idJtcMethod),
              new ExpressionStack(1).
              push(new IdentifierExpression(0, idEffectiveMthd)).toArray())).
        push(new DeclarationStatement
             (0, 0, new TypeExpression(0, Type.tType("Z")),
              new ExpressionStack(1).
              push(new IdentifierExpression(0, idIsJava)).toArray())).
        push(new DeclarationStatement
             (0, 0, new IdentifierExpression(0, idJtcClass),
              new ExpressionStack(1).
              push(new AssignExpression
                   (0, new IdentifierExpression(0, idSelfClass),
                    new IntExpression(0)
                    )).toArray()
                   )).
        push(new ExpressionStatement(0, receiver)).
        push(new ExpressionStatement
             (0, new MethodExpression
              (0, null, idJvmcDefDriverReceiverCacheAttributes,
               new ExpressionStack(1).
               push(new IdentifierExpression(0, fptr_t)).toArray()
               ))).
        push(new DeclarationStatement
             (0, 0, new IdentifierExpression(0, idJtcClint),
              new ExpressionStack(1).
              push(new AssignExpression
                   (0, new IdentifierExpression(0, idActualMethodClintCache),
                    new IntExpression(0))).toArray()
                   )).
        push(new ExpressionStatement
             (0,
              new MethodExpression(0, null, recv_class,
                                   (new ExpressionStack(2)).
                                   push(new IdentifierExpression(0, idSelf)).
                                   push(new IdentifierExpression(0, idSelfClass))
                                   .toArray()))).
        push(new ExpressionStatement
             (0,
              new MethodExpression(0, null, rcvrMacro,
                                   (new ExpressionStack(4)).
                                   push(new IdentifierExpression(0, shareCall ? idPoolIndex
                                                                              : POOL_INDEX)).
                                   push(new IdentifierExpression(0, idEffectiveMthd)).
                                   push(new IdentifierExpression(0, this.selfArg)).
                                   push(new IdentifierExpression(0, idOffset)).toArray()))).
        push(new ExpressionStatement
             (0,
              new MethodExpression(0, null, idJtcInterpretedMethodP,
                                   (new ExpressionStack(3)).push(new IdentifierExpression(0, idCtx)).
                                   push(new IdentifierExpression(0, idEffectiveMthd)).
                                   push(new IdentifierExpression(0, idIsJava)).
                                   toArray()))).
        push(new IfStatement
             (0, new IdentifierExpression(0, idIsJava),
              new CompoundStatement(0, new StatementStack(1).push(driverCall).toArray()),
              new CompoundStatement
              (0, new StatementStack(5).
               push(new DeclarationStatement
                    (0, 0,
                     new IdentifierExpression(0, idUb4),
                     new ExpressionStack(1).
                     push(new AssignExpression
                          (0, new IdentifierExpression(0, idIdx),
                           new MethodExpression(0, null,
                                                idJtcTranslatedMethodIndex,
                                                new ExpressionStack(2).
                                                push(new IdentifierExpression(0, idCtx)).
                                                push(new IdentifierExpression(0, idEffectiveMthd)).
                                                toArray()))).toArray())).
               push(new ExpressionStatement
                    (0,
                     new MethodExpression(0, null,
                                          idJtcSetNativeMethodFptr,
                                          new ExpressionStack (3).
                                          push(new IdentifierExpression(0, idActualMethodClintCache)).
                                          push(new IdentifierExpression(0, idIdx)).
                                          push(new IdentifierExpression(0, idFptrCache)).
                                          toArray() ))).
               push(new ExpressionStatement
                    (0,
                     new MethodExpression (0, null, storePic, (new ExpressionStack(1).
                                                               push(pic_idx).
                                                               toArray())))).
               push(invokeMethodFptrAndReturn).
               push(new ExpressionStatement(0, null)).
               toArray())
                   )
             ).toArray())
       );
  }

  /**
   * Builds a dispatch through vtable entry vtbl_idx. It has the same two-body shape as the
   * inline-cache version, but the driver probes with JTC_SEARCH_VTBL and JTC_USE_VTBL_ENTRY, and
   * the native miss path records the entry with JTC_STORE_VTBL instead of storing a PIC slot. No
   * inline-cache slot is allocated.
   */
  public Syntax makeDispatchingWithVtbl (Identifier rcvrMacro, int vtbl_idx) {
    Identifier recv_class;

    Identifier tmp = method.getClassDeclaration().getName();

    // Object and Class methods get the plain receiver-cache initializer, as in the inline-cache
    // version.
    if ((tmp == Constants.idJavaLangObject) || (tmp == Constants.idJavaLangClass))
      recv_class = this.initReceiverCacheMacro;
    else
      recv_class = this.initObjReceiverCacheMacro;


    // The fast path declares no locals of its own; all of them, including self_class and
    // actual_method_clint_cache, are referenced only through the attribute and search macros. The
    // miss body, as in the inline-cache version, resolves effective_mthd with rcvrMacro and
    // branches on is_java between driverCall and the native pointer path.
    return makeDefinition
        (new CompoundStatement
             (0, new StatementStack(4).
              push(new ExpressionStatement
                   (0, new MethodExpression
                    (0, null, idJvmcObjectIsNotNull,
                     new ExpressionStack(2).
                     push(new IdentifierExpression(0, idCtx)).
                     push(new IdentifierExpression(0, idSelf)).toArray())
                    )).
              push(new CompoundStatement
                   (0, new StatementStack(4).
                    push(new ExpressionStatement
                         (0, new MethodExpression
                          (0, null, idJvmcDefDriverVtblCacheAttributes,
                           new ExpressionStack(1).
                           push(new IdentifierExpression(0, fptr_t)).toArray()
                           )
                          )).
                    push(new ExpressionStatement
                         (0,
                          new MethodExpression(0, null, recv_class,
                                               (new ExpressionStack(2)).
                                               push(new IdentifierExpression(0, idSelf)).
                                               push(new IdentifierExpression(0, idSelfClass))
                                               .toArray()))).
                    push(new ExpressionStatement
                         (0,
                          new MethodExpression
                          (0, null, idJtcSearchVtbl,
                           (new ExpressionStack(1)).push(Syntax.make(vtbl_idx)).toArray()))).
                    push(new IfStatement
                         (0, new MethodExpression(0, null, idJvmcPicHit, (new ExpressionStack(0)).
                                                  toArray()),
                          new CompoundStatement(0, new StatementStack(3).
                                                push(new ExpressionStatement
                                                     (0,
                                                      new MethodExpression(0, null, idJtcUseVtblEntry,
                                                                           (new ExpressionStack(1)).push(new IdentifierExpression(0, idActualMethodClintCache)).
                                                                           toArray()))).
                                                push(invokeMethodFptrAndReturn).
                                                push(new ExpressionStatement(0, null)).
                                                toArray()
                                                ), null
                          )).
                    toArray())).push(this.makeCallMissDriverStmt()).push(new ExpressionStatement(0, null)).toArray()),
             new CompoundStatement
             (0, new StatementStack(9).
              push(new DeclarationStatement
                   (0, 0, new IdentifierExpression(0, idJtcMethod),
                    new ExpressionStack(1).
                    push(new IdentifierExpression(0, idEffectiveMthd)).toArray())).
              push(new DeclarationStatement
                   (0, 0, new TypeExpression(0, Type.tType("Z")),
                    new ExpressionStack(1).
                    push(new IdentifierExpression(0, idIsJava)).toArray())).
              push(new ExpressionStatement
                   (0, new MethodExpression
                    (0, null, idJvmcDefDriverReceiverCacheAttributes,
                     new ExpressionStack(1).
                     push(new IdentifierExpression(0, fptr_t)).toArray()
                     ))).
              push(new DeclarationStatement
                   (0, 0, new IdentifierExpression(0, idJtcClint),
                    new ExpressionStack(1).
                    push(new AssignExpression
                         (0, new IdentifierExpression(0, idActualMethodClintCache),
                          new IntExpression(0))).toArray()
                         )).
              push(new DeclarationStatement
                   (0, 0,
                    new IdentifierExpression(0, idJtcClass),
                    new ExpressionStack(1).
                    push(new AssignExpression
                         (0, new IdentifierExpression(0, idSelfClass),
                          new IntExpression(0)
                          )).toArray())).
              push(new ExpressionStatement
                   (0,
                    new MethodExpression(0, null, recv_class,
                                         (new ExpressionStack(2)).
                                         push(new IdentifierExpression(0, idSelf)).
                                         push(new IdentifierExpression(0, idSelfClass))
                                         .toArray()))).
              push(new ExpressionStatement
                   (0,
                    new MethodExpression(0, null, rcvrMacro,
                                         (new ExpressionStack(4)).
                                         push(new IdentifierExpression(0, shareCall ? idPoolIndex
                                                                                    : POOL_INDEX)).
                                         push(new IdentifierExpression(0, idEffectiveMthd)).
                                         push(new IdentifierExpression(0, this.selfArg)).
                                         push(new IdentifierExpression(0, idOffset)).toArray()))).
              push(new ExpressionStatement
                   (0,
                    new MethodExpression(0, null, idJtcInterpretedMethodP,
                                         (new ExpressionStack(3)).push(new IdentifierExpression(0, idCtx)).
                                         push(new IdentifierExpression(0, idEffectiveMthd)).
                                         push(new IdentifierExpression(0, idIsJava)).
                                         toArray()))).
              push(new IfStatement
                   (0, new IdentifierExpression(0, idIsJava),
                    new CompoundStatement(0, new StatementStack(1).push(driverCall).toArray()),
                    new CompoundStatement
                    (0, new StatementStack(5).
                     push(new DeclarationStatement
                          (0, 0,
                           new IdentifierExpression(0, idUb4),
                           new ExpressionStack(1).
                           push(new AssignExpression
                                (0, new IdentifierExpression(0, idIdx),
                                 new MethodExpression(0, null,
                                                      idJtcTranslatedMethodIndex,
                                                      new ExpressionStack(2).
                                                      push(new IdentifierExpression(0, idCtx)).
                                                      push(new IdentifierExpression(0, idEffectiveMthd)).
                                                      toArray()))).toArray())).
                     push(new ExpressionStatement
                          (0,
                           new MethodExpression(0, null,
                                                idJtcSetNativeMethodFptr,
                                                new ExpressionStack (3).
                                                push(new IdentifierExpression(0, idActualMethodClintCache)).
                                                push(new IdentifierExpression(0, idIdx)).
                                                push(new IdentifierExpression(0, idFptrCache)).
                                                toArray() ))).
                     push(new ExpressionStatement
                          (0,
                           new MethodExpression (0, null, idJtcStoreVtbl, (new ExpressionStack(1).
                                                                           push(Syntax.make(vtbl_idx)).
                                                                           toArray())))).
                     push(invokeMethodFptrAndReturn).
                     push(new ExpressionStatement(0, null)).
                     toArray())
                         )
                   ).toArray())
             );
  }

  /**
   * Builds a driver for a static or nonvirtual call whose callee cannot be called by name. With
   * inline code enabled, a system-native callee is first translated inline and returned when that
   * succeeds. Otherwise the driver checks a method inline cache and invokes the cached pointer on
   * a hit. On a miss it resolves the callee through rcvrMacro, runs driverCall for interpreted
   * callees, or loads the native pointer into the cache and invokes it.
   */
  private Syntax makeDrivenStatic(Identifier rcvrMacro) {
    // Only the inline-code configuration tries the system-native path. A null result from
    // makeDirectSystemNative falls through to the ordinary driver below.
    if (this.translator.getTranslationConfiguration().inlineCode()) {
      BinaryNativeMethodTranslator mt = new BinaryNativeMethodTranslator(this.calledTranslatedMethod, false);
      if (mt.isSystemNativeMethod()) {
        System.out.println("-- isSystemNativeMethod : "+this.method);
        Syntax defn = makeDirectSystemNative(mt);
        if (defn != null)
          return defn;
      }
    }

    Expression mic_idx;
    Statement  rc_check       = null;
    Statement  d = null;

    inlineCache.allocateMIC();
    // mic_idx names the method-inline-cache slot that the definition, hit test and reload of the
    // cache all share.
    mic_idx = Syntax.make(inlineCache.allocateMIC());

    // Only instance (selfish) methods get the receiver check, since static methods have no self.
    if (selfish) {
      rc_check = new ExpressionStatement
        (0, new MethodExpression
         (0, null, idJvmcObjectIsNotNull,
          new ExpressionStack(2).
          push(new IdentifierExpression(0, idCtx)).
          push(new IdentifierExpression(0, selfArgDefault)).toArray())
        );
    }

    // With noDriverDefinition the body stays null. makeDefinition then emits only a declaration of
    // the driver that another builder defines, so no body is needed.
    if (!this.noDriverDefinition) {
      d = new CompoundStatement
        (0, new StatementStack(4).
         push(rc_check).
         push(new ExpressionStatement(0, null)).
         push(new CompoundStatement
              (0, new StatementStack(2).
               push(new ExpressionStatement
                    (0, new MethodExpression
                     (0,null, idJvmcDefDriverFptrCache,
                      new ExpressionStack(1).
                      push(mic_idx).toArray()))).
               push(new IfStatement
                    (0, new MethodExpression(0, null, idJvmcHitDriverFptrCache, (new ExpressionStack(0)).toArray()),
                     new CompoundStatement(0, new StatementStack(3).
                                                                 push(new ExpressionStatement
                                                                      (0, new MethodExpression
                                                                       (0,null, idJtcTraceCacheHit,
                                                                        (new ExpressionStack(0)).toArray()))).
                                                                 push(invokeMethodFptrAndReturn).
                                                                 push(new ExpressionStatement(0, null)).
                                                                 toArray()
                                                                 ), null)
                     ).
                    toArray())
                   ).
       push(new CompoundStatement
            (0, new StatementStack(6).
             push(new DeclarationStatement
                  (0, 0, new IdentifierExpression(0, idJtcMethod),
                   new ExpressionStack(1).
                   push(new IdentifierExpression(0, idEffectiveMthd)).toArray())).
             push(new DeclarationStatement
                  (0, 0, new TypeExpression(0, Type.tType("Z")),
                   new ExpressionStack(1).
                   push(new IdentifierExpression(0, idIsJava)).toArray())).
             push(new ExpressionStatement
            (0, new MethodExpression
             (0, null, idJvmcDefDriverFptrCache,
              new ExpressionStack(1).
              push(mic_idx).toArray()))).
             push(new ExpressionStatement
                  (0, new MethodExpression
                   (0, null, rcvrMacro,
                    new ExpressionStack(3).
                    push( new IdentifierExpression(0, this.shareCall ? this.idPoolIndex : POOL_INDEX) ).
                    push(new IdentifierExpression(0, idActualMethodClintCache)).
                    push(new IdentifierExpression(0, idEffectiveMthd)).toArray()))).
             push(new ExpressionStatement
              (0, new MethodExpression(0, null, idJtcInterpretedMethodP,
                                       (new ExpressionStack(3)).push(new IdentifierExpression(0, idCtx)).
                                       push(new IdentifierExpression(0, idEffectiveMthd)).push(new IdentifierExpression(0, idIsJava)).toArray()))
             ).
             push(new IfStatement
                  (0, new IdentifierExpression(0, idIsJava),
                   new CompoundStatement(0, new StatementStack(1).push(driverCall).toArray()),
                   new CompoundStatement
                   (0, new StatementStack(5).
                    push(new DeclarationStatement
                         (0, 0,
                          new IdentifierExpression(0, idUb4),
                          new ExpressionStack(1).
                          push(new AssignExpression
                               (0, new IdentifierExpression(0, idIdx),
                                new MethodExpression(0, null,
                                                     idJomNativeMethodIndex,
                                                     new ExpressionStack(2).
                                                     push(new IdentifierExpression(0, idCtx)).
                                                     push(new IdentifierExpression(0, idEffectiveMthd)).
                                                     toArray()))).toArray())).
                    push(new ExpressionStatement
                         (0,
                          new MethodExpression(0, null,
                                               idJtcSetNativeMethodFptr,
                                               new ExpressionStack (3).
                                               push(new IdentifierExpression(0, idActualMethodClintCache)).
                                               push(new IdentifierExpression(0, idIdx)).
                                               push(new IdentifierExpression(0, idFptrCache)).
                                               toArray() ))).
                    push(new ExpressionStatement
                         (0, new MethodExpression (0, null, idJvmcLoadDriverFptrCache,
                               (new ExpressionStack(3)).
                               push(mic_idx).
                               push(new IdentifierExpression(0, idFptrCache)).
                               push(new IdentifierExpression(0, idActualMethodClintCache)).
                               toArray()))).
                    push(invokeMethodFptrAndReturn).
                    push(new ExpressionStatement(0, null)).
                    toArray())
                   )
                  ).toArray())).
         toArray());
    }

    // The one-argument overload gives no miss driver; this driver handles the miss itself.
    return this.makeDefinition(d);
  }

  /**
   * Reached when makeDirectStatic finds no constant-pool entry for the callee's class. It logs the
   * switch through the translator and builds the cache-backed driver instead.
   */
  private Syntax makeDrivenStaticAsFailureOfMakeDirectStatic(Identifier rcvrMacro) {
    translator.output("XrefMethodInvocationBuilderCache: fail with direct static call\n  switch to driven static : "+
                       this.calledTranslatedMethod);
    return makeDrivenStatic(rcvrMacro);
  }


  /**
   * Interface calls always use the polymorphic inline cache with the default arity and no receiver
   * statement. trackUseEntry is not called, so the driver stays local unless makeSpecial or
   * makeStatic ran earlier on this builder.
   */
  public Syntax makeInterface() {
    return makeDispatchingWithInlineCache(defaultInlineCacheArity, GET_INTERFACE, null);
  }

  /**
   * Records the nonvirtual use before building, so that sharing flags are set before
   * makeDefinition reads them.
   */
  public Syntax makeSpecial() {
    trackUseEntry(invokedAsNonvirtual);
    return makeDirectOrDrivenStatic(RuntimeNames.getSpecialMethodGetterMacro());
  }

  /**
   * Records the static use first for the same reason as makeSpecial, then uses the static-method
   * getter macro as the receiver macro.
   */
  public Syntax makeStatic() {
    trackUseEntry(invokedAsStatic);
    return makeDirectOrDrivenStatic(RuntimeNames.getStaticMethodGetterMacro());
  }

  /**
   * Wraps an inline-translated native body in a macro that first declares current_class from a
   * cached clint lookup and then runs the body. It returns null, after printing a message, when
   * the callee's class has no constant-pool entry. makeDirectSystemNative passes that null on to
   * makeDrivenStatic, which falls back to a driver.
   */
  protected Syntax makeSystemNativeDriverDefinition(Statement driverBody) {
    BatchEnvironment env           = translator.getEnv();
    Type[]         argtypes        = declArgTypes;
    Type           rtype           = returnType;
    Identifier     mdname = translator.getNameMapper().callDriverFuncName(longName, this.currentTranslatedClass.getClassDefinition());

    CallingConventions conv = translator.getCallingConventions();
    conv.getMethodRequiredArgumentTypes();
    conv.getMethodRequiredArgumentNames();
    Expression[] reqS       = conv.getJtcToJtcCallRequiredArguments();

    FieldDefinition calledMethodDecl = calledTranslatedMethod.buildMethodDeclaration();
    calledMethodDecl.setName(mdname);
    // The lookup both checks that the class is reachable from this class's constant pool and
    // supplies the value bound to current_class inside the macro.
    Expression cs = buildClintLookupForm(mdname);
    if (cs == null) {
      System.out.println("-- failed to provide fast direct call to system method: "+calledMethodDecl);
      return null;
    }
    copyReplaceLast(reqS, cs);

    SourceField alias;

    // Void methods take only the declared arguments; others add result, which the translated body
    // is expected to fill.
    if (rtype == EoType.eoVoid) {
      alias = new SourceField
        (env, null,
         " System native call driver alias",
         8,
         Type.tMethod(rtype,
                      new TypeStack(1).
                      push(argtypes).
                      toArray()),
                      longName,
                      new IdentifierStack(1).
                      push(this.declArgs).
                      toArray(),
                      new IdentifierStack(0).toArray(),
                      new CompoundStatement(0, new StatementStack(1).
                                                 push(new CompoundStatement
                                                     (0, new StatementStack(2).
                                                      push(new DeclarationStatement
                                                           (0, 0,
                                                            new IdentifierExpression(0, idJtcClint),
                                                            new ExpressionStack(1).
                                                            push(new AssignExpression
                                                                 (0, new IdentifierExpression(0, idCurrentClass),
                                                                  cs)).
                                                            toArray()
                                                            )).
                                                      push(driverBody).
                                                      toArray())).
                                                 toArray())
          );
      } else {
        alias = new SourceField
          (env, null, " System native call driver alias",                         8,
                        Type.tMethod(rtype,
                                     new TypeStack(2).
                                     push(argtypes).
                                     push(rtype).
                                     toArray()),
                        longName,
                        new IdentifierStack(2).
                        push(this.declArgs).
                        push(resultArg).
                        toArray(),
                        new IdentifierStack(0).toArray(),
                        new CompoundStatement(0, new StatementStack(1).
                                                   push(new CompoundStatement
                                                        (0, new StatementStack(2).
                                                         push(new DeclarationStatement
                                                              (0, 0,
                                                               new IdentifierExpression(0, idJtcClint),
                                                               new ExpressionStack(1).
                                                               push(new AssignExpression
                                                                    (0, new IdentifierExpression(0, idCurrentClass),
                                                                     cs)).
                                                               toArray())).
                                                         push(driverBody).
                                                         toArray())).toArray()));
      }


        // Only the macro is emitted; no separate driver function is defined.
        return new Block(null, new Syntax[] {translator.makePoundDefineMacro(alias)});
  }

  /**
   * Tries vtable dispatch first. This requires the vtbl configuration, an InstanceMethod callee, a
   * valid virtual table for its class after ensureVirtualMethodTable, and an assigned offset. If
   * any check fails, it uses the polymorphic inline cache with a receiver statement that defines
   * the offset cache.
   */
  public Syntax makeVirtual() {
        if (translator.getTranslationConfiguration().useVtbls()) {
          TranslatedMethod tm  = this.calledTranslatedMethod;
          if ((tm != null) && (tm instanceof InstanceMethod)) {
            InstanceMethod tim = (InstanceMethod) tm;
            TranslatedClass tclass = tim.getTranslatedClass();
            tclass.ensureVirtualMethodTable(translator);
            MethodTable vt = tclass.getVirtualTable();
            if ((vt != null) && vt.isValid()) {
              // -1 is the offset value that sends the call to the inline-cache path instead of the
              // vtable.
              int idx = tim.getVirtualTableOffset();
              if (idx != -1) {
                return makeDispatchingWithVtbl(this.GET_VIRTUAL, idx);
              }
            }
          }
        }
        // This statement is placed in the miss body before rcvrMacro runs; the miss body passes
        // offset to rcvrMacro as its fourth argument.
        Expression o = new MethodExpression(0, null, idDefineMethodMtblOffsetCache,
                                            (new ExpressionStack(1)).push(new IdentifierExpression(0, idOffset)).toArray());
        return makeDispatchingWithInlineCache(defaultInlineCacheArity, this.GET_VIRTUAL, o);
    }


  /**
   * Object type for self when selfish, then the target types of the declared arguments, so the
   * result lines up index by index with makeDeclArguments. Example: instance method (int, double)
   * gives {object, int target type, double target type}.
   */
  private Type[] makeDeclTypes() {
    TypeStack tstk = new TypeStack(1);
    if (selfish)
      tstk.push(EoType.object);
    tstk.push(translator.typesToTargetTypes(method.getType().getArgumentTypes()));
    return tstk.toArray();
  }

  /**
   * True only when the called method exists, has a function, belongs to a class whose constants
   * are available, and has a method translator that reports it translatable. The class definition
   * is cast to BinaryClass, so a callee of another class kind throws ClassCastException here. Each
   * failing check after the function test prints a message.
   */
  private final boolean availableAsCFunction() {
    TranslatedMethod itm;
    if ((itm = this.calledTranslatedMethod) != null) {
      if (itm.getFunction() == null)
        return false;
      // The constant check decides whether the callee's C function can be referred to from here;
      // without constants the call goes through a driver.
      BinaryClass   bc = (BinaryClass) itm.getMethod().getClassDefinition();
      if (bc.getConstants() == null) {
        System.out.println("-- no C function available for Xref: "+itm);
        return false;
      }
      JavaMethodTranslator jmt = itm.getMethodTranslator();
      if (jmt == null) {
        System.out.println("-- no C function available [no method translator]: "+itm);
        return false;
      }
      return jmt.translatable();
    }
    return false;
  }

  /**
   * A call by name needs the callee in the same class or a monolithic build, and in both cases a C
   * function available for it.
   */
  private final boolean canCallMethodFunctionByName() {
    return (this.translator.getTranslationConfiguration().monolithicMode() ||
            ((this.method.getClassDefinition() == this.currentTranslatedClass.getClassDefinition())))
        && availableAsCFunction();
  }

  /**
   * Copied from the externalCallDrivers setting in the constructor. Sharing is only considered
   * when it is true.
   */
  private boolean mayShareCall = false;
  /**
   * Set together with shareCall when another builder already owns the driver. makeDefinition then
   * emits only a declaration, and makeDrivenStatic skips building a body.
   */
  private boolean noDriverDefinition = false;
  /**
   * Compares class definitions by reference.
   */
  private final boolean sameClassMethodCall() {
   return ((this.currentTranslatedClass.getClassDefinition() ==
           method.getClassDefinition()));
  }

  /**
   * True for instance methods. It adds self to the parameter names, the parameter types and the
   * receiver check.
   */
  private boolean selfish = false;

  /**
   * When set, drivers take pool_index as a parameter and the call-site macro passes POOL_INDEX
   * into it. When clear, the literal POOL_INDEX is compiled into the driver body.
   */
  private boolean shareCall = false;

  protected boolean stripContextArg = true;


  /**
   * Arity used by both makeInterface and makeVirtual when they fall back to an inline cache.
   */
  private static int defaultInlineCacheArity = InlineCache.PIC_SIZE;

  /**
   * Constant-pool index of this use entry. It is turned into POOL_INDEX in the constructor.
   */
  private int poolIndex;

  /**
   * The order of steps matters: selfish and returnType must be set before the argument names and
   * types are built, those before makeDriverCall, returnType before the function-pointer type, and
   * declArgTypes and funcallArgs before makeInvokeMethodFptrAndReturn. Sharing flags are left
   * clear here; trackUseEntry decides them when a static or nonvirtual call is built.
   */
  public XrefMethodInvocationBuilder(MemberUseInfoEntry ue,
                                       InlineCache  inlineCache,
                                       TranslatedClass currentTranslatedClass,
                                       Translator translator) {
    this.inlineCache = inlineCache;
    this.translator = translator;
    this.currentTranslatedClass = currentTranslatedClass;

    method = ue.field;
    calledTranslatedMethod = TranslatedMethod.toTranslatedMethod(method);
    this.poolIndex = ue.poolIndex;
    this.name = ue.alias;
    this.longName = ue.name;
    selfArg   = selfArgDefault;

    // Must precede makeDeclArguments and makeDeclTypes, which both read it.
    selfish = !method.isStatic();
    returnType = translator.typeToTargetType(method.getType().getReturnType());

    // Both lists include self for instance methods and stay aligned by index.
    declArgs  = makeDeclArguments();
    declArgTypes = makeDeclTypes();
    funcallArgs = calledTranslatedMethod.makeFuncallArguments(selfArg);


    this.fptr_t = this.getFunctionPointerType();


    // Built from poolIndex set above; read by makeDefinition and the driver bodies.
    POOL_INDEX = Identifier.lookup("" + poolIndex);
    driver      = idJtcidDriver;

    // Built before the wrap below, which needs the finished statement to place inside its block.
    driverCall = makeDriverCall();

    // Non-void results land in r, which only the wrapping block declares and returns.
    if (returnType != EoType.eoVoid)
      driverCall = wrapInReturningBlock(driverCall, returnType);

    // Built once and shared, so every branch that reaches it ends in the same invocation and
    // return.
    invokeMethodFptrAndReturn = makeInvokeMethodFptrAndReturn(this.idFptrCache);

    // Read last; nothing above depends on it, and trackUseEntry needs it.
    mayShareCall = this.translator.getTranslationConfiguration().externalCallDrivers();
  }

  /**
   * The first builder for a method that needs a driver registers itself and shares its driver,
   * defining it under its own class's name. A later builder of the same invocation kind reuses
   * that driver, emitting just a declaration. A later builder of a different kind keeps a local
   * driver.
   */
  private void trackUseEntry (Identifier as) {
    // Sharing applies only when external drivers are enabled and the method cannot be called by
    // name, because a direct call needs no driver.
    if (this.mayShareCall && !canCallMethodFunctionByName()) {
        XrefMethodInvocationBuilderCacheEntry e =
          (XrefMethodInvocationBuilderCacheEntry) driverCache.get(this.method);
        // With an existing entry of the same kind, this builder only declares the registered
        // driver. With an entry of a different kind, both flags stay false and the driver is
        // local.
        if (e != null) {
          if (e.invokedAs == as &&
              this.mayShareCall) {
            this.shareCall = true;
            this.noDriverDefinition = true;
          }
        } else {
          // The first registrant both shares and defines the driver. Its name is derived from its
          // own class and stored, so later builders declare and call that same name.
          this.shareCall = true;
          driverCache.put(this.method, new XrefMethodInvocationBuilderCacheEntry(translator.getNameMapper().callDriverFuncName(longName, this.currentTranslatedClass.getClassDefinition()), as));
        }
    }
  }

}
