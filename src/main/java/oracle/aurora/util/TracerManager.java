package oracle.aurora.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The <b>TracerManager</b> class is used 
 * to manage instances of Tracer. Any Tracer instance that should
 * be enabled/disabled should be registered with this
 * class. Since all instances are managed by a simple single 
 * identifier. In order to allow for some better 
 * naming and management of Traces, the following
 * CONVENTIONS should be followed for consistency with other
 * definitions:
 * <br>
 * <ol>
 * <li> Use lowercase names and avoid the use of spaces.
  (Use dashes and underscores only.)
 * <li> Use namespaces that separate trace names into groups. 
 * Find a trace namespace and don't butcher it!
 * <li> Use dots to separate namespaces when defining a trace name.  
 * An example: server.database.cursor.tracecursor
 * <li> Use dashes to separate words for labeling namespaces.  
 * <br>
 * examples:
 * <ol>
 * <li>server.sqljava
 * <li>nameservice.ifr
 * <li>ejb.pooling
 * <li>jdbc.connection
 * <li>jdbc.connection.pooling
 * <li>orb.iiop.connections
 * <li>server.database.cursor.tracecursor
 * </ol>
 * </ol>
 *
 */

public class TracerManager {

  // Data structures for keeping track of registered Tracers.
  private static Hashtable tracerTable = new Hashtable();
  private static boolean traceAll = false;

  /**
  * This method allows other classes/interfaces to allow a
  * Tracer object to be added to the TracerManager.
  * By default, it would assume that tracing has been turned off, however if
  * there are more than instances with the same name, then it would use the 
  * value of the first instance.
  * <p><b>Note:</b>This method is typically only called by the 
  * Tracer constructor.
  *
  * @param t The Tracer instance being registered
  */
  public static void addTracer(Tracer t) {
    // An existing but empty entry means the name was switched on by setTracing before any tracer
    // existed, so the new tracer starts enabled.
    Vector v = (Vector)tracerTable.get( t.getName());

    // After setTracing("*", true), every new tracer starts on no matter what its name's entry
    // holds.
    if (traceAll) {
       t.setTracing(true);
    }
    else
       if (v==null) {
          t.setTracing(false);
       }
       else
          if (v.size()==0)
             t.setTracing(true);
          else
             t.setTracing(((Tracer)v.elementAt(0)).isTracing());

    if( v == null ) {
      v = new Vector(1);
      tracerTable.put( t.getName(), v);
    }

    // Re-adding the same instance does not make a duplicate entry, though its tracing state is
    // still reset above.
    if (!v.contains(t))
      v.addElement( t );
  }

  /**
  * Determines if a particular Tracer name is enabled or not.
  * If there is more than one Tracer enabled, then the first Tracer 
  * registered with the name wins.
  */
  public static boolean isTracing( String name) {
    Vector v = (Vector) tracerTable.get( name);

    boolean res = false;
    if( v != null && v.size() != 0 )
      res = ((Tracer) v.elementAt(0)).isTracing();

    return res;
  }

  /**
   * Allows one to list the registered Tracer names.
   *
   * @return An Enumeration of registered Tracer names.
   */
  public static Enumeration listTracers(){ 
    return tracerTable.keys();
  }

  /**
  * This method allows other classes/interfaces to allow a
  * Tracer object to be removed from the TracerManager.
  * (This should only be called by the Tracer object setName method
  * and possibly a finalize method.)
  * 
  * @param t The Tracer instance to be removed.
  *
  */
  public static void removeTracer( Tracer t) {
    // An unknown name is ignored; the empty Vector only avoids a null check. An emptied entry
    // stays in the table only while its tracing is on.
    Vector v = (Vector)tracerTable.get( t.getName() ); 
    
    if( v == null)
      v = new Vector(1);

    v.removeElement( t );
    if (v.size() == 0 && !t.isTracing())
      tracerTable.remove( t.getName() );
  }

  /**
  * Allows the dynamic setting of tracing by Tracer names.
  * (This is primarily a convenience method.)
  * The following rules are used to determine which Tracer instances
  * are affected:
  * <ul>
  * <li>if nameList == null then nothing is done
  * <li>if nameList == "*" (asterisk) then set tracing on all registered Tracers
  * <li>looks for all Tracers called nameList and sets their tracing value.
  * </ul>
  * <p>
  * Names switched on are registered if they do not already exist.
  *
  * @param nameList A simple space delimited list of names.
  * @param flag The boolean flag for tracing.
  * 
  */
  public static void setTracing( String nameList, boolean flag) { 
  
    if (nameList == null)
       return;

    // "*" changes traceAll and every registered tracer; individual names not yet registered are
    // not recorded.
    if (nameList.equals("*")) {
        traceAll = flag;
    	  Enumeration keys = tracerTable.keys();
    	  Vector v;
       	Tracer t;

    	  while( keys.hasMoreElements() ) {
     	   v = (Vector)tracerTable.get(keys.nextElement());
    		for (int i=0; i<v.size(); i++) {
    		   t = (Tracer)v.elementAt(i);
         	   t.setTracing(flag);
    		}
    	  }
          return;
       }

     // Turning on an unknown name leaves an empty entry, which addTracer treats as enabled.
     // Turning it off removes any such entry.
     String nameArray[] = TypeUtil.stringToArray( nameList, " ");
     for (int i=0; i<nameArray.length; i++) {
        Vector v = (Vector)tracerTable.get( nameArray[i]);
        if( v != null && v.size() != 0 ){
          for (int j=0; j<v.size(); j++) {
	    // Set Tracer instances
            Tracer t = (Tracer)v.elementAt(j);
            t.setTracing( flag);
	  }
        }
    else if (flag) {
          v = new Vector();
    	  tracerTable.put( nameArray[ i], v);
    	}
        else
          tracerTable.remove( nameArray[ i]);
     }
   }
}
