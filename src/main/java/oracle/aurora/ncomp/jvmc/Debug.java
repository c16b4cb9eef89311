/*
 * Reads debug switches once, when the class is first initialized: each flag is true when a file
 * named "Debug.<name>" or "Debug/<name>" exists relative to the working directory. Some flags
 * depend on others. Simple attributes are off when flownoattribute is set, merge needs both of
 * those off, and showname is set by any of six tracing flags.
 */
package oracle.aurora.ncomp.jvmc;

import java.io.File;

public
class  Debug
{
  public static final String prefix = "Debug";

  public static boolean exists(String name) {
    // The non-short-circuit | always checks both paths. Either file alone turns the flag on.
    return (new File(prefix+'.'+name)).exists() | (new File(prefix+'/'+name)).exists();
  }

public static boolean verbose         = exists("verbose");
public static boolean flowstate	      = exists("flowstate");
public static boolean dataflowwalker  = exists("dataflowwalker");
public static boolean dataflowspawnlevel = exists("dataflowspawnlevel");
public static boolean dataflowwalkerbfs  = exists("dataflowwalkerbfs");
public static boolean flownoattribute = exists("flownoattribute");
/**
 * Static fields initialize in textual order, so flownoattribute must stay declared above this line
 * or it would read as false here.
 */
public static boolean flowsimpleattributes
				      = !flownoattribute
                                      & exists("flowsimpleattributes");

/**
 * Example: with Debug.merge and Debug.flownoattribute both present, merge is still false.
 */
public static boolean merge	 = !flownoattribute
                                  & !flowsimpleattributes
                                  & exists("merge");
public static boolean nosupressjsrpush= exists("nosupressjsrpush");
public static boolean instruction     = exists("instruction");
public static boolean instructionlong = exists("instructionlong");
public static boolean instructionverbose = exists("instructionverbose");

public static boolean showname = flowstate | dataflowwalker | dataflowwalkerbfs |
				 flowsimpleattributes | merge | instruction;

public static boolean deprecate = exists("deprecate");
public static boolean jaspersort = exists("jaspersort");

/**
 * Public mutable counters that start at zero.
 */
public static int instructionEqual = 0;
public static int instructionNotEqual = 0;

  //for test purpose:
public static boolean test1 = exists("test1");
public static boolean test2 = exists("test2");
public static boolean test3 = exists("test3");
public static boolean test4 = exists("test4");
public static boolean test5 = exists("test5");

}
