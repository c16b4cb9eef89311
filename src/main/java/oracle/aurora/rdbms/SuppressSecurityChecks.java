/*
 * Wraps AccessController.doPrivileged and records in a static flag how much security checking is
 * suppressed while an action runs: NORMAL (0) by default, SYS (1) inside doSysPrivileged, and NONE
 * (2) inside doSuperPrivileged. The plain doPrivileged wrappers leave the flag unchanged. getFlag
 * lets other code read the current level.
 */
package oracle.aurora.rdbms;

public class SuppressSecurityChecks {
    public static final int NORMAL = 0;
    public static final int SYS = 1;
    public static final int NONE = 2;

    /**
     * Shared by all callers; it starts at NORMAL.
     */
    static int flag = 0;

    public static int getFlag ()
    {   return flag;
    }

    public static Object doPrivileged (java.security.PrivilegedAction action) {
        return java.security.AccessController.doPrivileged (action);
    }

    public static Object doPrivileged (java.security.PrivilegedExceptionAction action) 
    throws java.security.PrivilegedActionException
    {   return java.security.AccessController.doPrivileged (action);
    }
  
    // The following apis are similar to the above with one difference:
    // the flag is set for the duration of the action and restored on return.
    public static Object doSysPrivileged (java.security.PrivilegedAction action) {
        // The previous value is saved and restored in finally, so nested calls unwind correctly.
        // For example, doSuperPrivileged inside doSysPrivileged goes 0→1→2, then back 2→1→0, even
        // if the action throws.
        int f = flag;
        flag = SYS;
        try {
	    return java.security.AccessController.doPrivileged (action);
        }
        finally {
            flag = f;
        }
    }

    public static Object doSysPrivileged (java.security.PrivilegedExceptionAction action) 
    throws java.security.PrivilegedActionException
    {   int f = flag;
        flag = SYS;
        try {
	    return java.security.AccessController.doPrivileged (action);
        }
        finally {
            flag = f;
        }
    }
  
    public static Object doSuperPrivileged (java.security.PrivilegedAction action) {
        int f = flag;
        flag = NONE;
        try {
	    return java.security.AccessController.doPrivileged (action);
        }
        finally {
            flag = f;
        }
    }

    public static Object doSuperPrivileged (java.security.PrivilegedExceptionAction action) 
    throws java.security.PrivilegedActionException
    {   int f = flag;
        flag = NONE;
        try {
	    return java.security.AccessController.doPrivileged (action);
        }
        finally {
            flag = f;
        }
    }
}
