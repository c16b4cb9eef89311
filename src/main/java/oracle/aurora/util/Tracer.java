package oracle.aurora.util;

import java.util.Observable;

/**
 * A simple class to represent the used for tracer in jserver.
 * It makes use of <b>TracerManagers</b> static methods to
 * manage Tracer and whether or not a given Tracer instance is enabled.
 * <p><b>Names</b>:</br>
 * The names for a Tracer are completely arbitrary, however there 
 * is a convention that should lend itself to easy management of
 * Trace names. Names should be lowercase letters and separated 
 * by the '.' character such as in java package names. 
 * <p>
 */
public class Tracer extends Observable {

  private String name = ""; // name of Tracer
  private boolean tracing = false; // boolean flag for tracing

  /**
   * Constructs a <b>Tracer</b> of the given name and registers it
   * with TracerManager, which decides its initial tracing state.
   */
  public Tracer(String name) {
    // The name must be set before registering, because TracerManager files the tracer under
    // getName() and sets its initial tracing state.
    this.name = name;

    // Register w/TracerManager class
    TracerManager.addTracer(this);
  }

  /** 
   * @return the name of this Tracer
   */
  public String getName() { return name; }

  /**
   * @return true if this Tracer is enabled, false otherwise.
   */
  public boolean isTracing() { return tracing; }

  /**
   * Sets the name of this <b>Tracer</b> instance.
   * This is useful for switching on and off different sections of the code for
   * finer/coarser grain debugging.
   */
  public void setName(String name) { 
    // Removal has to happen under the old name, before the field changes, or the tracer stays
    // listed under the old key.
    TracerManager.removeTracer(this);
    this.name = name;
    TracerManager.addTracer(this);
  }

  /**
   * Sets the tracing for this Tracer instance. Any objects registered
   * with this Tracer instance are notified of a change. They should 
   * call <b>isTracing</b> if they need to know the new state.
   *
   * @param flag true if this Tracer should be enabled, false otherwise.
   * 
   */
  public void setTracing( boolean flag ) { 
    tracing = flag; 
    // Notify other observers that the state of this Tracer instance has been changed.
    this.setChanged();
    // Observers receive this Tracer as the argument, while trace() sends a {msg, exc} array, so
    // observers must tell the two apart by type.
    this.notifyObservers(this);
  }

  /**
   * Formats this Tracer instance as a String.
   * @return a "[name=&lt;Tracer name>,tracing=&lt;boolean value>]"
   */
  public String toString() {
    String str = "[name=" + name + ",tracing=" + tracing + "]";
    return str;
  }

  /**
   * Simple method to print a message if tracing is enabled.
   * Equivalent to:
   * <pre>
   *   trace( msg, null );
   * </pre>
   */
  public void trace( String msg ) {
    trace( msg, null );
  }

  /**
   * Prints a message and an exception if tracing is enabled.
   * Observers are notified with an array holding the message and the exception.
   * @see ErrorFormatter#printMessage
   */ 
  public void trace( String msg, Exception exc ) {
    // When tracing is off, nothing is formatted and observers are not notified.
    if( tracing ) {
      Object arr[] = {msg, exc};
      // Notify observers that a trace is to be written.
      this.setChanged();
      this.notifyObservers(arr);

      ErrorFormatter.printMessage(ErrorFormatter.formatMessage(null, name, msg));
      if (exc!=null)
         exc.printStackTrace();
    }
  }
}
