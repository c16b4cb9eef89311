/*
 * Overloads return 0 for an int argument and 1 for a long, exposing which overload a call picks.
 */
package oracle.aurora.util;

class PrimTest {
    public static int test(int t) {return 0;}
    public static int test(long t) {return 1;}
}
