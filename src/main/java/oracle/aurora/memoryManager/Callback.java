/*
 * A single-method interface for code that runs with the data it was registered with.
 */
package oracle.aurora.memoryManager;

public interface Callback {
public void act(Object callerData);
}
