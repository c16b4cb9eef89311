package oracle.aurora.util;

/**
 * MaxSpecTest fixture: "two" takes only objects, so a lookup with an int finds no method.
 */
class Doubler {
    public static int two(Integer i) {return 2 * i.intValue();}
}
