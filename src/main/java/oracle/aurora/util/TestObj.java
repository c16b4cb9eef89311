/*
 * Two TestObj instances are equal exactly when their hash codes match.
 */
package oracle.aurora.util;

class TestObj {
  public boolean equals (Object obj) {
    return hashCode() == obj.hashCode(); 
  }
}
