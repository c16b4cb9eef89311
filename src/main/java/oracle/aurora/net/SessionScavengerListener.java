/*
 * Callback pair that receives idle milliseconds and supplies a timeout, or -1.
 */
package oracle.aurora.net;

public interface SessionScavengerListener
{

   abstract void inactive(long inactiveInterval);

   abstract int timeoutInterval(long now);

}
