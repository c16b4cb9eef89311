/*
 * Hashes a list of class names into a fixed-size table and generates matching C tables and
 * functions for run-time lookup. init places each name into a lazily created array of Stack
 * buckets. build drains those buckets into one flat bucket table, points each key slot at its
 * bucket's offset or at -1, and adds the tables and two generated functions to a single Splicer.
 * The generated hash must reproduce makeHashCode exactly, because the slot a name lands in here is
 * the slot the generated lookup reads. Each bucket is popped empty as it is copied, so only the
 * first build sees the buckets.
 */
package oracle.aurora.ncomp.jvmc;

import java.util.Stack;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.AddExpression;
import oracle.aurora.ncomp.tree.AndExpression;
import oracle.aurora.ncomp.tree.ArrayAccessExpression;
import oracle.aurora.ncomp.tree.ArrayExpression;
import oracle.aurora.ncomp.tree.AssignAddExpression;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.AssignSubtractExpression;
import oracle.aurora.ncomp.tree.BitAndExpression;
import oracle.aurora.ncomp.tree.CastExpression;
import oracle.aurora.ncomp.tree.CommaExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.DeclarationStatement;
import oracle.aurora.ncomp.tree.DivideExpression;
import oracle.aurora.ncomp.tree.EqualExpression;
import oracle.aurora.ncomp.tree.ExprExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.ForStatement;
import oracle.aurora.ncomp.tree.GreaterExpression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IfStatement;
import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.LessExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.MultiplyExpression;
import oracle.aurora.ncomp.tree.NotEqualExpression;
import oracle.aurora.ncomp.tree.NotExpression;
import oracle.aurora.ncomp.tree.PostDecExpression;
import oracle.aurora.ncomp.tree.PostIncExpression;
import oracle.aurora.ncomp.tree.PreIncExpression;
import oracle.aurora.ncomp.tree.RemainderExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;
import oracle.aurora.ncomp.tree.Splicer;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.TypeExpression;

/*  Input: a String[] of pre-translated native class names. 
    Output: Syntax for two arrays of sb4s forming a constant hash table over
    those names, plus the C functions that hash a class name and look it up.
*/
class PreTranslatedClassNameHashTableBuilder {
  /**
   * Environment passed when building the two generated function fields.
   */
  Environment env;
  /**
   * Names in class-table order: the name at position i is stored in its bucket as class table
   * index i + 1, so this order must match the class table the lookup indexes.
   */
  String[] classNames;
  
  /**
   * Created on first use; a null entry is an empty slot, and a filled entry holds the -1 marker at
   * the bottom with indexes stacked above it in insertion order.
   */
  private Stack[] hashCodes = null;
  
  /* Array with same length as hash table. 
  **	Each entry is a bucket of class table indexes of the names hashing
  **	to it, above a -1 terminator.
  */
   public Stack[] getHashCodes() {
     // Built once so the slot count stays fixed; init, build and the generated lookup all read
     // this one array's length.
     if (hashCodes == null)
       hashCodes = computeHashCodes();
     return hashCodes;
   }
  
  /**
   * Reached only through getHashCodes, which caches the result.
   */
  protected Stack[] computeHashCodes() { 
    // Added to the name count to give the slot count.
    int tableSize2= 1;

    // One slot more than there are names, so there is at least one slot and the modulo in init
    // never divides by zero. For 5 names this gives 6 slots, all null at first. classNames must
    // already be set, and a null array throws here because its length is read.
    return new Stack[tableSize2 + classNames.length];
  }

  /**
   * Key table entries, one per slot, created on first use with the same length as the slot array.
   */
  private Expression[] hashCodeExprs = null;
  
  /**
   * build calls this repeatedly; the cache returns the same array each time, so an entry written
   * through one call is seen by the next.
   */
  public Expression[] getHashCodeExprs() {
    if (hashCodeExprs == null)
      hashCodeExprs = computeHashCodeExprs();
    return hashCodeExprs;
  }
  
  protected Expression[] computeHashCodeExprs() {
    // Starts all null; build sets each null entry to -1, then overwrites each slot that has a
    // bucket with that bucket's offset.
    return new Expression[getHashCodes().length];
  }
  
  /**
   * C symbols shared by the emitted array fields and the generated lookup that indexes them, so
   * both sides name the same tables.
   */
  static Identifier keyTableName = Identifier.lookup("jol_native_compiled_class_hash_keys");
  static Identifier bucketTableName = Identifier.lookup("jol_native_compiled_class_hash_buckets");
  
  /**
   * Size of the class table header, which the literal 1 added to each index in init matches.
   */
  static final int classTableHeaderSize = 1;
   
  PreTranslatedClassNameHashTableBuilder(String[] tr_class_names)
  {
    // Must be assigned before init, because init's first getHashCodes call sizes the table from
    // it.
    classNames = tr_class_names;
    
    // Fills the buckets now, so a later build finds them ready.
    init();
  }
  
  /**
   * Names that hash to the same slot share a bucket, stacked in the order they appear in
   * classNames.
   */
  void init()
  {
    // Read once; with n names it is n + 1.
    int tableSize2 = getHashCodes().length;
    
    final String[] class_names = classNames;
    
    if (class_names != null) {
      // Loop position decides each name's class table index, so reordering classNames changes what
      // the lookup returns for a name.
      for (int i = 0; i < class_names.length; i++) {
        // Must equal what the generated jol_native_compiled_class_hash_code returns for the same
        // characters, or the lookup would search the wrong slot.
        int  hashcode = makeHashCode(class_names[i]);
        // Masking with Integer.MAX_VALUE clears the sign bit, so a negative hash still maps into 0
        // to tableSize2 - 1. For "ab" (hash 3687) and 4 slots, 3687 % 4 = 3 picks slot 3. The
        // generated lookup applies the same mask and modulo.
        int index = ((hashcode & Integer.MAX_VALUE) % tableSize2);
        
        // A new bucket starts with the unbound marker, which ends up as its terminator.
        if (getHashCodes()[index] == null) {
          // A Stack is used because build pops it: the last index pushed comes out first, and the
          // marker pushed here comes out last.
          Stack seq = new Stack();
          seq.push(unBound);
          getHashCodes()[index] = seq;
        }
        
        // Class table indexes skip the table's one-entry header.
        getHashCodes()[index].push(makeIntExpr(i + 1));
      }
    }
  }
    

  private static Expression makeIntExpr(int i)
  {
    // Produces an sb4 cast of the literal, the element type of both emitted tables; used for the
    // -1 marker, bucket entries and key offsets alike.
    return new CastExpression(0, 
                              new IdentifierExpression(0,
                                                       Identifier.lookup("sb4")),
                              Syntax.make(i));
  }


  
  /**
   * Hashes the whole name; the char[] overload takes an explicit length, as the generated function
   * takes a separate len argument.
   */
  private int makeHashCode(String cn)
  {
    char[] cnc = cn.toCharArray();
    
    return makeHashCode(cnc, cnc.length);
  }
  
  /**
   * Two regimes: names under 16 characters fold in every character with multiplier 37, and longer
   * names sample characters at a stride of length / 8 with multiplier 39.
   */
  private int makeHashCode(char[] cnc, int stringLen)
  {
    // h accumulates in int arithmetic and wraps silently on overflow; both branches start from 0.
    int h = 0;
    
    // If the string is short, compute the hashcode based on all of it.
    int off = 0;                 // Offset of next character to consider.
    // Example: "ab" gives h = 0 * 37 + 97 = 97, then 97 * 37 + 98 = 3687.
    if (stringLen < 16) {
      // i only counts the stringLen steps; the characters are read front to back through off.
      for (int i = stringLen; i > 0; i--) {
        h = (h * 37) + cnc[off++];
      }
      
      // Short names return here, so only names of 16 or more characters reach the sampling loop.
      return h;
    }
    
    // If the string is long, sample only every (length / 8)th character.
    int skip = stringLen/8;
    // Since stringLen is at least 16 here, skip is at least 2 and the loop ends. i and off move by
    // the same step, so off stays below stringLen. A 20-character name gives skip 2 and reads
    // offsets 0, 2, ..., 18, ten characters; a 24-character name gives skip 3 and reads 0, 3, ...,
    // 21, eight characters.
    for (int i = stringLen; i > 0; i -= skip, off += skip) {
      // The generated C function repeats both multipliers, 39 here and 37 in the short loop, and
      // casts each character to ub4 before adding it.
      h = (h * 39) + cnc[off];
    }
    
    // For long names h depends only on the sampled characters, so names differing only at
    // unsampled positions share a slot and are told apart by the lookup's string comparison.
    return h;
  }
  
  /**
   * One shared -1 expression serves as the bottom of every bucket stack, the filler for empty key
   * slots, and the value the generated lookup compares against, so an empty slot and the end of a
   * bucket are detected by the same test.
   */
  static Expression unBound = makeIntExpr(-1);
  
  
  /*   Builds the key table, the bucket table (each bucket terminated with
    **	a -1), the hash function and the lookup function.
  */
  public Syntax build()
  {    
    Expression[] init_exprs = new Expression[classNames.length];
    
    // Empty hash slots hold the unbound marker.
    Expression[] hashcodeExprs = getHashCodeExprs();
    // Null slots become -1 first, and the next loop overwrites slots that have buckets with their
    // offsets, so after both passes no key entry is null.
    if (hashcodeExprs != null)
      for (int i = 0; i < hashcodeExprs.length; i++)
        if (hashcodeExprs[i] == null)
          getHashCodeExprs()[i] = unBound;
    
    // Capacity covers every name's index plus one -1 per non-empty bucket; non-empty buckets
    // cannot outnumber slots, so this bound is never exceeded.
    ExpressionStack bExprStack = new ExpressionStack(classNames.length + getHashCodeExprs().length);
    
    // Buckets are laid out one after another; each key holds its bucket's offset.
    int offset = 0;
    // Walked in slot order, so buckets appear in the bucket table in slot order and offsets
    // increase with the slot number.
    Stack[] hashCodes = getHashCodes();
    if (hashCodes != null)
      for (int i = 0; i < hashCodes.length; i++) {
        Stack seq = hashCodes[i];
        // Empty slots add nothing to the bucket table and keep their -1 key.
        if (seq == null)
          continue;
        // Captures where this bucket starts before offset moves past it. Example: with 4 slots
        // where slot 1 holds three entries and slot 3 holds two, the keys become -1, 0, -1, 3 and
        // the bucket table holds five values.
        getHashCodeExprs()[i] = makeIntExpr(offset);
        
        // The size includes the -1 marker, so offset advances by the bucket's name count plus one.
        int bucketLen = seq.size();
        offset += bucketLen;
        
        Expression[] bucket = new Expression[bucketLen];
        // Pops exactly bucketLen times, using the size taken before popping started.
        for (int j = 0; j < bucketLen; j++) {
          // Popping reverses the stack: a bucket built as -1, 1, 3 is written as 3, 1, -1, which
          // puts the terminator last, where the lookup's loop stops. This also leaves the stack
          // empty.
          bExprStack.push((Expression) seq.pop());
        }
      }
    
    // Flat bucket table in slot order, matching the offsets recorded in the keys.
    Expression[] bucketExprs = bExprStack.toArray();
    
    // Receives four declarations in this order: key table, bucket table, hash function and lookup
    // function.
    Splicer sp = new Splicer();
    
    // Key table indexed by slot: the getHashCodeExprs entries followed by one extra (sb4)0 entry
    // past the last slot. The generated lookup reads it at idx, computed as ((ub4) hashcode &
    // MAX_VALUE) % slot count with the slot count emitted as a constant, and returns 0 when the
    // entry is -1.
    sp.add(new SourceField(0,
                           null, 
                           null,
                           0, 
                           Type.tType("Loracle/aurora/ncomp/jvmc/jtc_sb4_array;"),
                           keyTableName,
                           null, 
                           null,
                           new ArrayExpression(0, 
                                               new ExpressionStack(2).
                                                 push(getHashCodeExprs()).
                                                 push(new CastExpression(0,
                                                                         new IdentifierExpression(0, Identifier.lookup("sb4")),
                                                                         new IntExpression(0))).
                                                 toArray())));
    
    
    // Bucket table: the drained buckets followed by one extra (sb4)0 entry. The lookup starts at
    // the key's offset and steps forward until it reaches -1. It treats each value as an index
    // into jol_native_compiled_class_table, and when the stored name has the same strlen and
    // strncmp finds no difference, it returns the entry at the same index of jtc_fptr_table_table.
    // Each stored index must therefore be valid for both of those tables.
    sp.add(new SourceField(0,
                           null,
                           null,
                           0,
                           Type.tType("Loracle/aurora/ncomp/jvmc/jtc_sb4_array;"),
                           bucketTableName,
                           null,
                           null,
                           new ArrayExpression(0,
                                               new ExpressionStack(2).
                                                 push(bucketExprs).
                                                 push(new CastExpression(0,
                                                                         new IdentifierExpression(0, Identifier.lookup("sb4")),
                                                                         new IntExpression(0))).
                                                 toArray())));

    
    /*   Hash function over a class name, computed the same way as makeHashCode().
    */
    sp.add(new SourceField
           (env, null, null, 
            8,
            Type.tMethod(Type.tType("Loracle/aurora/ncomp/jvmc/sb4;"),
                         new TypeStack(2).
                           push(Type.tType("Loracle/aurora/ncomp/jvmc/jtc_text_star;")).
                           push(Type.tType("I")).toArray()),
            Identifier.lookup("jol_native_compiled_class_hash_code"),
            new IdentifierStack(2).
                            push(Identifier.lookup("val")).
                            push(Identifier.lookup("len")).
                            toArray(), new IdentifierStack(0).toArray(),
            new CompoundStatement(0, 
                                  new StatementStack(4).
                                    push(new DeclarationStatement
                                         (0, 
                                          0,
                                          new IdentifierExpression(0, 
                                                                   Identifier.lookup("sb4")),
                                          new ExpressionStack(1).
                                            push(new AssignExpression
                                                 (0,
                                                  new IdentifierExpression(0, 
                                                                           Identifier.lookup("h")),
                                                  new IntExpression(0))).
                                            toArray())).
                                    push(new DeclarationStatement
                                         (0,
                                          0,
                                          new TypeExpression(0, 
                                                             Type.tType("I")),
                                          new ExpressionStack(1).
                                            push(new AssignExpression
                                                 (0,
                                                  new IdentifierExpression(0,
                                                                           Identifier.lookup("off")),
                                                  new IntExpression(0))).
                                            toArray())).
                                    push(new IfStatement
                                         (0,
                                          new LessExpression
                                            (0,
                                             new IdentifierExpression(0, 
                                                                      Identifier.lookup("len")),
                                             new IntExpression(16)),
                                          new CompoundStatement
                                            (0, 
                                             new StatementStack(2).
                                               push(new DeclarationStatement
                                                    (0,
                                                     0,
                                                     new TypeExpression(0, 
                                                                        Type.tType("I")),
                                                     new ExpressionStack(1).
                                                       push(new AssignExpression
                                                            (0,
                                                             new IdentifierExpression
                                                               (0,
                                                                Identifier.lookup("i")),
                                                             new IdentifierExpression
                                                               (0,
                                                                Identifier.lookup("len")))).
                                                       toArray())).
                                               push(new ForStatement
                                                    (0,
                                                     null, 
                                                     new GreaterExpression
                                                       (0, 
                                                        new IdentifierExpression
                                                          (0,
                                                           Identifier.lookup("i")),
                                                        new IntExpression(0)), 
                                                     new PostDecExpression
                                                       (0,
                                                        new IdentifierExpression
                                                          (0,
                                                           Identifier.lookup("i"))),
                                                     new CompoundStatement
                                                       (0, 
                                                        new StatementStack(1).
                                                          push(new ExpressionStatement
                                                               (0, 
                                                                new AssignExpression
                                                                  (0,
                                                                   new IdentifierExpression
                                                                     (0,
                                                                      Identifier.lookup("h")),
                                                                   new AddExpression
                                                                     (0,
                                                                      new ExprExpression
                                                                        (0, 
                                                                         new MultiplyExpression
                                                                           (0, 
                                                                            new IdentifierExpression
                                                                              (0,
                                                                               Identifier.lookup("h")),
                                                                            new IntExpression(37))),
                                                                      new ExprExpression
                                                                        (0,
                                                                         new CastExpression
                                                                           (0, 
                                                                            new IdentifierExpression
                                                                              (0, Identifier.lookup("ub4")),
                                                                            new ArrayAccessExpression
                                                                              (0,
                                                                               new IdentifierExpression
                                                                                 (0, Identifier.lookup("val")),
                                                                               new PostIncExpression
                                                                                 (0,
                                                                                  new IdentifierExpression
                                                                                    (0,
                                                                                     Identifier.lookup("off")))))))))).
                                                          toArray()))).
                                               toArray()),
                                          new CompoundStatement
                                            (0, 
                                             new StatementStack(3).
                                               push(new DeclarationStatement
                                                    (0,
                                                     0,
                                                     new TypeExpression(0, 
                                                                        Type.tType("I")),
                                                     new ExpressionStack(1).
                                                       push(new AssignExpression
                                                            (0,
                                                             new IdentifierExpression
                                                               (0,
                                                                Identifier.lookup("skip")),
                                                             new DivideExpression
                                                               (0,
                                                                new IdentifierExpression
                                                                  (0,
                                                                   Identifier.lookup("len")),
                                                                new IntExpression(8)))).
                                                       toArray())).
                                               push(new DeclarationStatement
                                                    (0,
                                                     0,
                                                     new TypeExpression(0, 
                                                                        Type.tType("I")),
                                                     new ExpressionStack(1).
                                                       push(new AssignExpression
                                                            (0,
                                                             new IdentifierExpression(0, 
                                                                                      Identifier.lookup("i")),
                                                             new IdentifierExpression(0, 
                                                                                      Identifier.lookup("len")))).
                                                       toArray())).
                                               push(new ForStatement
                                                    (0,
                                                     null, 
                                                     new GreaterExpression
                                                       (0, 
                                                        new IdentifierExpression
                                                          (0, Identifier.lookup("i")), 
                                                        new IntExpression(0)), 
                                                     new CommaExpression
                                                       (0,
                                                        new AssignSubtractExpression
                                                          (0,
                                                           new IdentifierExpression
                                                             (0, 
                                                              Identifier.lookup("i")),
                                                           new IdentifierExpression
                                                             (0, 
                                                              Identifier.lookup("skip"))), 
                                                        new AssignAddExpression
                                                          (0,
                                                           new IdentifierExpression
                                                             (0,
                                                              Identifier.lookup("off")),
                                                           new IdentifierExpression
                                                             (0,
                                                              Identifier.lookup("skip")))), 
                                                     new CompoundStatement
                                                       (0, 
                                                        new StatementStack(1).
                                                          push(new ExpressionStatement
                                                               (0, 
                                                                new AssignExpression
                                                                  (0,
                                                                   new IdentifierExpression
                                                                     (0, Identifier.lookup("h")),
                                                                   new AddExpression
                                                                     (0, 
                                                                      new ExprExpression
                                                                        (0,
                                                                         new MultiplyExpression
                                                                           (0,
                                                                            new IdentifierExpression
                                                                              (0,
                                                                               Identifier.lookup("h")),
                                                                            new IntExpression(39))),
                                                                      new ExprExpression
                                                                        (0,
                                                                         new CastExpression
                                                                           (0, 
                                                                            new IdentifierExpression
                                                                              (0, Identifier.lookup("ub4")),
                                                                            new ArrayAccessExpression
                                                                              (0,
                                                                               new IdentifierExpression
                                                                                 (0,
                                                                                  Identifier.lookup("val")),
                                                                               new IdentifierExpression
                                                                                 (0, Identifier.lookup("off"))))))))).
                                                          toArray()))).
                                               toArray()))).
                                    push(new ReturnStatement(0, 
                                                             new IdentifierExpression(0,
                                                                                      Identifier.lookup("h")))).
                                    toArray())));
    
    /*   Looks a class name up in the hash tables and returns its entry of
      **	jtc_fptr_table_table, or 0 if the name is not found.
    */
    sp.add(new SourceField
           (env, null, null,
            0,
            Type.tMethod(Type.
                  tType("Loracle/aurora/ncomp/jvmc/jon_ncomp_fptr_initializer;"),
            new TypeStack(2).push(Type.tType("Loracle/aurora/ncomp/jvmc/jtc_text_star;")).push(Type.tType("Loracle/aurora/ncomp/jvmc/size_t;")).toArray()),
          Identifier.lookup("jol_native_compiled_class_static_table_lookup"),
          new IdentifierStack(2).
                           push(Identifier.lookup("full_class_name")).
                           push(Identifier.lookup("full_class_name_l")).
                           toArray(),
          new IdentifierStack(0).toArray(),
          new CompoundStatement(0, new StatementStack(2).
                   push(new IfStatement
                  (0,
                   new GreaterExpression(0,
                                         Syntax.make(getHashCodes().length),
                                         Syntax.make(1)), 
                   new CompoundStatement(0, 
                        new StatementStack(5).
                          push(new DeclarationStatement
                               (0,
                                0,
                                new IdentifierExpression(0, 
                                                         Identifier.lookup("sb4")),
                                new ExpressionStack(1).
                                  push(new AssignExpression
                                       (0,
                                        new IdentifierExpression(0,
                                                                 Identifier.lookup("hashcode")),
                                        new MethodExpression(0,
                                                             null,
                                                             Identifier.lookup("jol_native_compiled_class_hash_code"),
                                                             new ExpressionStack(2).
                                                               push(new IdentifierExpression
                                                                    (0,
                                                                     Identifier.lookup("full_class_name"))).
                                                               push(new IdentifierExpression
                                                                    (0,
                                                                     Identifier.lookup("full_class_name_l"))).
                                                               toArray()))).
                                  toArray())).
                          push(new DeclarationStatement
                               (0,
                                0,
                                new IdentifierExpression(0, 
                                                         Identifier.lookup("ub4")),
                                new ExpressionStack(1).
                                  push(new AssignExpression
                                       (0,
                                        new IdentifierExpression(0, 
                                                                 Identifier.lookup("idx")),
                                        new RemainderExpression
                                          (0,
                                           new ExprExpression
                                             (0,
                                              new BitAndExpression
                                                (0,
                                                 new ExprExpression
                                                   (0,
                                                    new CastExpression
                                                      (0, 
                                                       new IdentifierExpression
                                                         (0, 
                                                          Identifier.lookup("ub4")),
                                                       new IdentifierExpression
                                                         (0,
                                                          Identifier.lookup("hashcode")))),
                                                 new IntExpression(Integer.MAX_VALUE))),
                                           Syntax.make(getHashCodes().length)))).
                                  toArray())).
                          push(new DeclarationStatement
                               (0,
                                0,
                                new IdentifierExpression(0,
                                                         Identifier.lookup("sb4")),
                                new ExpressionStack(1).
                                  push(new AssignExpression
                                       (0,
                                        new IdentifierExpression(0,
                                                                 Identifier.lookup("bucket_idx")),
                                        new ArrayAccessExpression
                                          (0, 
                                           new IdentifierExpression(0, keyTableName),
                                           new IdentifierExpression(0,
                                                                    Identifier.lookup("idx"))))).
                                  toArray())).
                          push(new IfStatement
                               (0,
                                new EqualExpression
                                  (0,
                                   new IdentifierExpression(0, 
                                                            Identifier.lookup("bucket_idx")),
                                   unBound),
                                new ReturnStatement
                                  (0, 
                                   new IntExpression(0)),
                                null)).
                          push(new ForStatement
                               (0,
                                null, 
                                new NotEqualExpression
                                  (0, 
                                   new ArrayAccessExpression(0,
                                                             new IdentifierExpression(0, bucketTableName),
                                                             new IdentifierExpression
                                                               (0,
                                                                Identifier.lookup("bucket_idx"))),
                                   unBound),
                                new PreIncExpression(0, 
                                                     new IdentifierExpression(0,
                                                                              Identifier.lookup("bucket_idx"))),
                                new CompoundStatement
                                  (0, 
                                   new StatementStack(3).
                                     push(new DeclarationStatement
                                          (0,
                                           0,
                                           new IdentifierExpression(0, 
                                                                    Identifier.lookup("size_t")),
                                           new ExpressionStack(1).
                                             push(new AssignExpression
                                                  (0,
                                                   new IdentifierExpression(0,
                                                                            Identifier.lookup("class_table_idx")),
                                                   new CastExpression
                                                     (0, 
                                                      new IdentifierExpression(0, 
                                                                               Identifier.lookup("size_t")),
                                                      new ArrayAccessExpression
                                                        (0,
                                                         new IdentifierExpression(0, bucketTableName),
                                                         new IdentifierExpression
                                                           (0,
                                                            Identifier.lookup("bucket_idx")))))).
                                             toArray())).
                                     push(new DeclarationStatement
                                          (0,
                                           0,
                                           new IdentifierExpression(0, 
                                                                    Identifier.lookup("jtc_char_star")),
                                           new ExpressionStack(1).
                                             push(new AssignExpression
                                                  (0,
                                                   new IdentifierExpression(0,
                                                                            Identifier.lookup("nm")),
                                                   new CastExpression
                                                     (0, 
                                                      new IdentifierExpression(0, 
                                                                               Identifier.lookup("jtc_char_star")),
                                                      new ArrayAccessExpression
                                                        (0,
                                                         new IdentifierExpression(0,
                                                                                  Identifier.lookup("jol_native_compiled_class_table")),
                                                         new IdentifierExpression
                                                           (0,
                                                            Identifier.lookup("class_table_idx")))))).
                                             toArray())).
                                     push(new IfStatement
                                          (0,
                                           new AndExpression
                                             (0, 
                                              new EqualExpression
                                                (0,
                                                 new MethodExpression
                                                   (0,
                                                    null,
                                                    Identifier.lookup("strlen"),
                                                    new ExpressionStack(1).
                                                      push(new IdentifierExpression
                                                           (0,
                                                            Identifier.lookup("nm"))).
                                                      toArray()),
                                                 new IdentifierExpression(0,
                                                                          Identifier.lookup("full_class_name_l"))),
                                              new NotExpression
                                                (0, 
                                                 new MethodExpression
                                                   (0,
                                                    null,
                                                    Identifier.lookup("strncmp"),
                                                    new ExpressionStack(3).
                                                      push(new IdentifierExpression
                                                           (0, 
                                                            Identifier.lookup("nm"))).
                                                      push(new CastExpression
                                                           (0, 
                                                            new IdentifierExpression(0, 
                                                                                     Identifier.lookup("jtc_char_star")),
                                                            new IdentifierExpression(0, 
                                                                                     Identifier.lookup("full_class_name")))).
                                                      push(new IdentifierExpression(0,
                                                                                    Identifier.lookup("full_class_name_l"))).
                                                      toArray()))),
                                           new CompoundStatement
                                             (0, 
                                              new StatementStack(1).
                                                push(new ReturnStatement
                                                     (0, 
                                                      new CastExpression
                                                        (0,
                                                         new IdentifierExpression(0, 
                                                                                  Identifier.lookup("jon_ncomp_fptr_initializer")),
                                                         new ArrayAccessExpression
                                                           (0, 
                                                            new IdentifierExpression(0,
                                                                                     Identifier.lookup("jtc_fptr_table_table")),
                                                            new IdentifierExpression
                                                              (0,
                                                               Identifier.lookup("class_table_idx")))))).
                                                toArray()),
                                           null)).
                                     toArray()))).
                        toArray()), 
                   null)).
                   push(new ReturnStatement(0, 
                                            new IntExpression(0))).
                   toArray())));
    
    // The lookup's body sits behind a constant comparison of the slot count with 1. With no names
    // the table has one slot, so the generated lookup skips hashing and returns 0 for every name;
    // otherwise an unmatched name also falls through to the final return of 0.
    return sp;
  }
  
  /*	Prints the tables built for the class names given as arguments.
  */
  public static void main(String[] args)
  {
    String[] test_data = args;
    // Each command-line argument is one class name; with no arguments the table has one slot, and
    // the bucket table holds only its extra (sb4)0 entry.
    PreTranslatedClassNameHashTableBuilder m = 
        new PreTranslatedClassNameHashTableBuilder(test_data);
    
    // Print the Syntax returned.
    String s = "";
    // Called once, because build drains the buckets.
    Syntax table_stuff = m.build();
    // String concatenation renders the returned Syntax through its toString.
    s += table_stuff;
    
    System.out.println(s + "");
  }
  
} /* End class PreTranslatedClassNameHashTableBuilder. */
