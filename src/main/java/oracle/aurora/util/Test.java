package oracle.aurora.util;

/**
 * MaxSpecTest fixture: two(int) is the "two" it finds.
 */
class Test {
    public static int two(int i) {return 2 * i;}
}
