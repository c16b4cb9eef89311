/*
 * A plain mutable pair of int coordinates, with no methods.
 */
package oracle.aurora.util;

class Point {int x; int y; }
