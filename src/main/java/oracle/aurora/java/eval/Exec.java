/*
 * Generic function that runs statement-execution rules. Rules registered through add are combined
 * with the Java-style method combination. run first asks the single-dispatch discriminator for a
 * method matching the node, computes an effective method from the node only when that lookup
 * returns null, and then calls its run with the walker.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.dynamic.dispatch.DynamicMethod;
import oracle.aurora.ncomp.dynamic.dispatch.GenericFunction;
import oracle.aurora.ncomp.dynamic.dispatch.JavaMethodCombination;
import oracle.aurora.ncomp.dynamic.dispatch.MethodCombination;
import oracle.aurora.ncomp.dynamic.dispatch.SingleDispatchDiscriminator;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;

class Exec extends GenericFunction
{
  static Statement run ( EvalWalker w , Syntax form )
  {

    // The discriminator lookup is tried first; computing an effective method is the slower path,
    // taken only on a miss.
    Object m = self . discriminator . get ( form );

    if ( m == null ) {
      Object args [ ] =  { form } ;
      m = self . computeEffectiveMethod ( args );
    }

    return ((ExecMethod)m) . run ( w , form );
  }

  static boolean
  add( DynamicMethod method )
  {
    self . addMethod ( method );
    return true;
  }

  static String dynamicSignature = "nv";
  public static String methodCombination = "JavaMethodCombination";

  /**
   * The single instance every static call goes through; because it is declared after the two
   * strings, it is created once they are set during class initialization.
   */
  private static Exec self = new Exec ();

  private
  Exec ()
  {
    discriminator = new SingleDispatchDiscriminator ();
  }

  /**
   * Rules are combined with the Java-style combination.
   */
  public MethodCombination
  computeMethodCombination ( DynamicMethod methods [] )
  {
    return new JavaMethodCombination ( methods );
  }

  /**
   * Wraps the combination in an ExecEffectiveMethod, which the combination then uses to compute
   * the method that run will invoke.
   */
  public DynamicMethod
  computeEffectiveMethod( MethodCombination s )
  {
    return s . computeEffectiveMethod ( new ExecEffectiveMethod ( s ) );
  }
}
