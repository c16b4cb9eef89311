package oracle.aurora.util;

/**
 * An assertion. If an assertion is violated an AssertionException is thrown.
 * <p>
 * Assertions checking can be enabled and disabled by the suppressionLevel
 * field. If an assertion's level is < suppressionLevel the assertion is
 * evaluated, and an assertion exception thrown on failure. Assertions with
 * level >= suppressionLevel are not evaluated. Therefore, dynamic assertions
 * should be guarded by an on() check. Static assertions should be compiled
 * within a guarded block as well, allowing their removal from the compiled
 * class. The preferred guard is:
 * <br> final static boolean assert_on = Class.on();
 * <br> assert_on && Class.assert_(boolean);
 * <p>
 * Common use of assertions is to put them at the beginning of functions and
 * add code to re-establish pre-conditions on violation if possible. Multiple
 * exit routes don't work when assertions are suppressed. By making the Assert_
 * an auxiliary function outside the class containing an assert_ perfect
 * re-establishment can be guaranteed. Ideally, base library classes should be
 * made robust in themselves, suppressing the generation of assertion
 * exceptions.
 */

public
class Assertion {

/**
 * With the default suppression level also 0, on() tests 0 < 0, so DefaultLevel assertions are off
 * by default.
 */
public static final int DefaultLevel = 0;

/**
 * Levels strictly below this are evaluated. For example, 2 enables levels 0 and 1.
 */
protected int suppressionLevel;

/** Construct a default assertion at DefaultLevel. */
public Assertion() { this(DefaultLevel); }

/**
 * Construct an assertion with the specified suppression level.
 * @param suppress the assertion suppression level.
 */
public Assertion(int suppress) { suppressionLevel = suppress; }

/**
 * Retrieve the current assertion suppression level.
 * @return the assertion suppression level.
 */
public int getSuppressionLevel() { return suppressionLevel; }

/**
 * Set the current assertion suppression level.
 * @param s the assertion suppression level.
 */
public void setSuppressionLevel(int s) { suppressionLevel = s; }

/**
 * Check the current assertion suppression level. Equivalent to on(
 * DefaultLevel).
 * @return true if assertions at DefaultLevel are to be evaluated.
 */
public boolean on() { return on(DefaultLevel); }

/**
 * Check the current assertion suppression level.
 * @param level the test assertion level.
 * @return true if assertions at level are to be evaluated.
 */
public boolean on(int level) { return level < suppressionLevel; }

/**
 * Static assert statement. If the supplied condition is false throw an
 * assertion exception. No exception is thrown if condition is true.
 */
public static
void assert_(boolean condition) { assert_(condition, null); }

/**
 * Static assert statement. If the supplied condition is false throw an
 * assertion exception with the supplied message.
 * No exception is thrown if condition is true.
 */
public static
void assert_(boolean condition, String message) {
  // These static checks ignore suppressionLevel; callers must guard them with on() to make them
  // optional.
  if (!condition)
    throw new AssertionException(
      message == null
      ? "Assertion violated"
      : "Assertion violated: " + message 
    );
}

/**
 * Nonnull variants of assert, a common use.
 */
public static
void assert_(Object object) { assert_(object != null); }

/**
 * Message variant of assert_(Object).
 */
public static
void assert_(Object object, String message)
  { assert_(object != null, message); }

}
