/*
 * Demo generic function over two arguments: methods register through add on the shared self
 * instance. apply asks the DoubleDispatchDiscriminator, which looks up the first argument's class
 * and then the second's, and on a miss computes and caches an effective method.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

class DoubleDispTest extends GenericFunction {
  static DoubleDispTest self = new DoubleDispTest();

  static void add (DynamicMethod method) {
    self.addMethod(method);
  }

  DoubleDispTest () {
    discriminator = new DoubleDispatchDiscriminator();
    System.out.println("-- discriminator.table: "+discriminator.table);
  }


  static void apply(Object arg1, Object arg2) {
    Object applicableMethod = self.discriminator.get(arg1, arg2);
    if (applicableMethod == null) {
      // Arguments keep call order so their classes line up with the specializers.
      Object[] args = new Object[2];
      args[0] = arg1;
      args[1] = arg2;
      applicableMethod = self.computeEffectiveMethod(args);
    }
    ((DoubleDispTestMethod) applicableMethod).apply(arg1, arg2);
  }

  public MethodCombination computeMethodCombination(DynamicMethod[] methods) {
    return new JavaMethodCombination(methods);
  }

  public DynamicMethod computeEffectiveMethod(MethodCombination mcomb) {
    return mcomb.computeEffectiveMethod(new DoubleDispTestEffectiveMethod(mcomb));
  }

}
