package oracle.aurora.ncomp.dynamic.dispatch;

public class DoubleDispatchDiscriminator extends Discriminator {
  // Looks up the first argument's class, then the second's in the nested table.
  public final Object get(Object x1, Object x2) {
    // A miss at the first level returns null without looking at the second argument.
    Object tabauxobj = table.get(x1.getClass());
    return tabauxobj == null ? null : ((DiscriminatorTable) tabauxobj).get(x2.getClass());
  }

}
