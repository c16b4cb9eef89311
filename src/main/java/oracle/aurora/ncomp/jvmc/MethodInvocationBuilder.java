package oracle.aurora.ncomp.jvmc;

/**
 * The builders of the C forms that call a method: the invocation macro of a translated method
 * (TranslatedMethodInvocationBuilder, and its interpreter stub), and the call drivers a class
 * uses for the methods it calls (XrefMethodInvocationBuilder).
 */
public abstract class MethodInvocationBuilder {
}
