/*
 * Runs JRIExtensions.getMaximallySpecificMethod over several test classes with different arrays of
 * argument types, and prints each method it returns. Two of the lookups are wrapped in try blocks
 * that print the stack trace of one expected exception type. Each Class is loaded by name on first
 * use and cached in a static field, so later lookups reuse it.
 */
package oracle.aurora.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Test program to run the getMaximallySpecificMethod method.
 */

class MaxSpecTest {
    public static void main(String args[])
	throws NoSuchMethodException, NoUnambiguousMethodException,
	       InvocationTargetException, IllegalAccessException
    {
	Method ret;

	// Should find Test.two(int)
	Class parms1[] = { Integer.TYPE };
	// The ternary loads the class only while testClass is still null and stores it there; the same
	// pattern repeats for each cached class below.
	ret = JRIExtensions.getMaximallySpecificMethod(
			    testClass == null ?
				(testClass = loadClass("oracle.aurora.util.Test")):
				testClass,
			    "two",
			    parms1);
	System.out.println("Found: " + ret.toString());

	// Should fail to find Doubler.two(int)
	try {
	    // Only NoSuchMethodException is caught here, so a NoUnambiguousMethodException would end
	    // main, which declares it.
	    ret = JRIExtensions.getMaximallySpecificMethod(
		doublerClass == null ?
		    (doublerClass = loadClass("oracle.aurora.util.Doubler")) :
		    doublerClass,
		"two",
		parms1);
	} catch (NoSuchMethodException e) {
	    System.out.println("Caught expected exception:");
	    e.printStackTrace();
	}

	// Should find a CPTest.test method for (ColoredPoint, Point)
	Class parms2[] = {
	    coloredPointClass == null ?
		(coloredPointClass = loadClass("oracle.aurora.util.ColoredPoint")) :
		coloredPointClass,
	    pointClass == null ? 
		(pointClass = loadClass("oracle.aurora.util.Point")) :
		pointClass
	};
	ret = JRIExtensions.getMaximallySpecificMethod(
			    cpTestClass == null ?
				(cpTestClass = loadClass("oracle.aurora.util.CPTest")):
				cpTestClass,
			    "test",
			    parms2);
	System.out.println("Found: " + ret.toString());

	// Shouldn't find anything
	Class parms3[] = {
	    coloredPointClass == null ?
		(coloredPointClass = loadClass("oracle.aurora.util.ColoredPoint")) :
		coloredPointClass,
	    coloredPointClass == null ? 
		(coloredPointClass = loadClass("oracle.aurora.util.ColoredPoint")) :
		coloredPointClass
	};
	try {
	    // Only NoUnambiguousMethodException is caught, so a NoSuchMethodException from this lookup
	    // would propagate out of main.
	    ret = JRIExtensions.getMaximallySpecificMethod(
				cpTestClass == null ?
				    (cpTestClass = loadClass("oracle.aurora.util.CPTest")):
				    cpTestClass,
				"test",
				parms3);
	} catch (NoUnambiguousMethodException e) {
	    System.out.println("Caught expected exception:");
	    e.printStackTrace();
	}

	// Should find a PrimTest.test method for (short)
	Class parms4[] = { Short.TYPE };
	ret = JRIExtensions.getMaximallySpecificMethod(
			    primTestClass == null ?
				(primTestClass = loadClass("oracle.aurora.util.PrimTest")):
				primTestClass,
			    "test",
			    parms4);
	System.out.println("Found: " + ret.toString());

	// Should find an ITest.test method for (ITest, ITest)
	Class parms5[] = {
	    iTestClass == null ?
		(iTestClass = loadClass("oracle.aurora.util.ITest")) :
		iTestClass,
	    iTestClass == null ? 
		(iTestClass = loadClass("oracle.aurora.util.ITest")) :
		iTestClass
	};
	// iTestClass was already set while building parms5, so this reuses it as the class that is
	// searched.
	ret = JRIExtensions.getMaximallySpecificMethod(
			    iTestClass == null ?
				(iTestClass = loadClass("oracle.aurora.util.ITest")):
				iTestClass,
			    "test",
			    parms5);
	System.out.println("Found: " + ret.toString());
    }

    /**
     * Each of these caches stays null until the first lookup that needs it.
     */
    static Class testClass;
    static Class doublerClass;
    static Class coloredPointClass;
    static Class pointClass;
    static Class cpTestClass;
    static Class primTestClass;
    static Class iTestClass;

    static Class loadClass(String className)
    {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    // Turns the checked ClassNotFoundException into an Error carrying only its message, so
	    // callers need not declare it.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
