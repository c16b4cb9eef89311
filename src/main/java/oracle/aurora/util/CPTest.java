package oracle.aurora.util;

/**
 * MaxSpecTest fixture: for (ColoredPoint, Point) only the first method applies; for
 * (ColoredPoint, ColoredPoint) both apply and neither is more specific.
 */
class CPTest {
    public static int test(ColoredPoint p, Point q) {return 0;}
    public static int test(Point p, ColoredPoint q) {return 1;}
}
