package oracle.aurora.util;

/**
 * MaxSpecTest fixture: a Point with a color.
 */
class ColoredPoint extends Point {int color;}
