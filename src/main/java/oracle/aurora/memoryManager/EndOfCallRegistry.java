/*
 * Registers callbacks in native storage and runs them on demand. Each pass of runCallbacks
 * snapshots every non-null registered callback together with its data and index. It then pops and
 * runs them, last enumerated first, calling removeThunk on each before its act. Passes repeat
 * while the previous pass found any callback, up to enoughLoops times.
 */
package oracle.aurora.memoryManager;

import java.util.EmptyStackException;
import java.util.Stack;

public class EndOfCallRegistry {

  /**
   * Cap on passes in runCallbacks; count rises by one each time a pass drains its stacks.
   */
  private static final int enoughLoops = 5;

  static native void addThunk(Callback thunk, Object callerData);

  static native void removeThunk(Callback thunk, int index);

  static native int nextIndex(int index);

  static native Object getThunk(int index);
 
  public static void registerCallback(Callback thunk)
  {
      // With no caller data, the callback object itself is what act later receives.
      addThunk(thunk, (Object) thunk);
  }

  public static void registerCallback(Callback thunk, Object callerData)
  {
      addThunk(thunk, callerData);
  }

  public static void runCallbacks() 
  {
     boolean foundSome = false;
     int count = 0;
     do {
       foundSome = false;

       ThunkEnumeration thunksEnum = new ThunkEnumeration();

       Stack thunks = new Stack();
       Stack values = new Stack();
       Stack indexes = new Stack();

       // Each entry takes two nextElement calls: the first yields the callback and sets the
       // current index, and the second yields its data.
       while(thunksEnum.hasMoreElements()) 
       {
           Object thunk = thunksEnum.nextElement();
           int index = thunksEnum.getCurrentIndex();
           Object value = thunksEnum.nextElement();

           // Null slots are skipped and do not set foundSome, so a pass that finds only nulls ends
           // the loop.
           if (thunk != null)
           {
               foundSome = true;

               thunks.push(thunk);
               values.push(value);
               indexes.push(new Integer(index));
           }
       }

      try {
       // This loop exits only when pop throws EmptyStackException on the emptied stacks, which is
       // caught below to count the pass.
       while(true) 
       {
           Callback thunk = null;

           Object obj = thunks.pop();
           Object value = values.pop();
           int index = ((Integer) indexes.pop()).intValue();
           
           try
           {
               thunk = (Callback) obj;
           } 
           catch (Throwable e) 
           {
               System.err.println("lost casting an object into a Callback");
               e.printStackTrace();
           }
           

           // The catch here is deliberately loose as we could be running user code.
           try 
           {
               if (thunk != null) 
               { 
                   // removeThunk runs before act, so it happens even when act throws.
                   removeThunk(thunk, index);
                   thunk.act(value);
               }
           } 
           catch (Throwable e)
           {
               e.printStackTrace();
           }
       }
      } catch (EmptyStackException e) {
        count++;
      }

    } while (foundSome && (count < enoughLoops));
  }

}
