package oracle.aurora.util;

/**
 * MaxSpecTest fixture: two(int) is the only "two" that takes an int.
 */
class Test {
    public static int two(int i) {return 2 * i;}
    public static String two(String s) {return s + s;}
}
