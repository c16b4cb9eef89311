/*
 * Demo generic function over one argument: DemoGFMethod instances are registered through add on
 * the shared self instance, and apply looks up a cached effective method for the argument,
 * computing and caching one on a miss.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

class DemoGF extends GenericFunction {
  static DemoGF self = new DemoGF();

  static void add (DynamicMethod method) {
    self.addMethod(method);
  }

  DemoGF () {
    discriminator = new SingleDispatchDiscriminator();
    System.out.println("-- discriminator.table: "+discriminator.table);
  }

  static void apply(Object arg1) {
    // Null means no effective method is cached yet for this argument's class.
    Object applicableMethod = self.discriminator.get(arg1);
    if (applicableMethod == null) {
      Object[] args = new Object[1];
      args[0] = arg1;
      applicableMethod = self.computeEffectiveMethod(args);
    }
    ((DemoGFMethod) applicableMethod).apply(arg1);
  }

  public MethodCombination computeMethodCombination(DynamicMethod[] methods) {
    return new JavaMethodCombination(methods);
  }

  public DynamicMethod computeEffectiveMethod(MethodCombination mcomb) {
    return mcomb.computeEffectiveMethod(new DemoGFEffectiveMethod(mcomb));
  }
}
