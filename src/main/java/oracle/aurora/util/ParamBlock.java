package oracle.aurora.util;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Properties;

/*
 * Utility class to hold command-line arguments.
 * <p>
 * Every non-static Java primitive instance variable other than
 * char, as well as all String instance variables, becomes a
 * command line option.
 * The name of the instance variable becomes the name of the
 * option.  For example, a variable declared as
 * <pre>
 *
 *   int iteration;
 *
 * </pre>
 * becomes the option "-iteration", values for which are parsed as
 * integers.  
 *
 * Options are listed in the order returned by getDeclaredFields(),
 * with superclass fields first.
 *
 * If there exists a String variable whose name is
 * formed by concatenating "Doc" to the name of the argument, then
 * the string variable is displayed as a second line in the usage message.
 * For example, the following code
 * <pre>
 * 
 *   int iteration;
 *   String iterationDoc = "Maximum number of iterations";
 *
 * </pre>
 * yields the following usage line:
 * <pre>
 *
 *   [-iteration <int>]
 *     Maximum number of iterations
 *
 * </pre>
 *
 * If the name of a variable begins with an underscore ('_'),
 * then it is not parsed as a command line argument or displayed
 * in the usage message.
 */

public class ParamBlock
{    
    /*
     * Process command-line arguments.
     * <p>
     * @param utlName The name of the main class
     * @param args The array of arguments
     *
     * @return true iff there were no command-line problems.
     */

    public boolean processArguments(String utlName, String args[])
    {
	Field[] fields = getInstanceFields();

	return processArguments(utlName, args, fields);
    }

    /**
     * Parses value according to the field's primitive or String type. A parse or access failure is
     * printed and gives false. Any other field type is left unchanged but still returns true.
     */
    protected boolean setField(Field field, String value)
    {
	try {
	    Class cls = field.getType();

	    if (cls == Byte.TYPE)
		field.setByte(this, Byte.parseByte(value));
	    else if (cls == Short.TYPE)
		field.setShort(this, Short.parseShort(value));
	    else if (cls == Integer.TYPE)
		field.setInt(this, Integer.parseInt(value));
	    else if (cls == Long.TYPE)
		field.setLong(this, Long.parseLong(value));
	    else if (cls == Float.TYPE)
		field.setFloat(this, Float.valueOf(value).floatValue());
	    else if (cls == Double.TYPE)
		field.setDouble(this, Double.valueOf(value).doubleValue());
	    else if (cls == (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass))
		field.set(this, value);
	    else if (cls == Boolean.TYPE)
		field.set(this, Boolean.valueOf(value));
	    return true;

	} catch (Exception e) {
	    System.err.print("Problem processing args:\n");
	    e.printStackTrace();
	    return false;
	}
    }

    /*
     * The guts of processArguments.  The instance fields are used
     * both to output usage messages and to parse the command line.
     */

    protected boolean processArguments(String utlName, String args[], Field[] fields)
    {
	// Each argument is looked up by name without its leading character, and the next argument is
	// taken as its value. A name not found prints usage and stops. "-help" is not a field, so it
	// prints usage without the "unexpected" message.
	System.out.println();

	for (int idx = 0; idx < args.length; idx++) {
	    int fidx = args[idx].length() == 0 ? -1 : findField(args[idx].substring(1), fields);

	    if (fidx < 0) {
		if (!args[idx].equals("-help"))
		    System.err.println(
			args[idx] + " unexpected");
		usage(utlName, fields);
		return false;
	    }

	    Field field = fields[fidx];
	    Class cls = field.getType();

	    // The increment moves idx past the option name; if that leaves no value, the option is
	    // reported as missing its value.
	    if (args.length <= ++idx) {
		System.err.println(
		    "-" + field.getName() + " expected " + role(fields,fidx));
		usage(utlName, fields);
		return false;
	    }

	    if (!setField(field, args[idx]))
		return false;
	}

	postProcess();

	return true;
    }

    public boolean processProperties(String utlName, java.util.Properties props)
    {
	Field[] fields = getInstanceFields();

	for (Enumeration keys = props.keys(); keys.hasMoreElements(); ) {
	    String key = (String)keys.nextElement();
	    int fidx = findField(key, fields);

	    if (fidx < 0) {
		usage(utlName, fields);
		return false;
	    }

	    // Unlike the command-line path, a value that fails to parse does not stop processing here;
	    // the return value of setField is ignored.
	    setField(fields[fidx], props.getProperty(key));
	}

	postProcess();

	return true;
    }

    public void printParameters(PrintStream ps)
    {
	ps.print("Arguments:\n");

	Field[] fields = getInstanceFields();

	try {
	    for (int i = 0; i < fields.length; i++)
		ps.print("  -" + fields[i].getName() +
		    " " + fields[i].get(this) + "\n");
	} catch (IllegalAccessException e) {
	    throw new RuntimeException("assertion violated");
	}
    }

    protected int findField(String arg, Field[] fields)
    {
	for (int i = 0; i < fields.length; i++) {
	    Field field = fields[i];

	    if (arg.equals(field.getName()))
		return i;
	}

	return -1;
    }

    /*
     * Compute 'docField'.
     * <p>
     * REQUIRES: nothing
     * MODIFIES: nothing
     * EFFECTS:  yields either null or a String that contains the value
     *          of the documentation variable of 'field'.
     */

    protected String getDocField(Field field)
    {
	// The documentation variable must be declared in the same class as the field itself.
	String docName = field.getName() + "Doc";
	Field docField = null;

	try {
	    docField = field.getDeclaringClass().getDeclaredField(docName);
	} catch (Exception e) {
	    return null;
	}

	// Uses the Doc variable only if it is a String; any other type means there is no
	// documentation.
	if (!(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) ).isAssignableFrom(docField.getType()))
	    return null;

	try {   
	    return (String)docField.get(this);

	} catch (Exception e) {
	    e.printStackTrace();
	    throw new RuntimeException("assertion violation");
	}
    }

    protected void usage(String utlName, Field[] fields)
    {
	System.err.print("usage: java " + utlName + "\n");

	System.err.println("  [-help]\n" +
	    "  Display this message");

	for (int i = 0; i < fields.length; i++) {
	    Field field = fields[i];

	    System.err.print(
		"  [-" + field.getName());

	    Class cls = field.getType();
	    System.err.print(" <" + cls.getName() + ">");

	    System.err.print("]");

	    String doc = getDocField(field);
	    if (doc != null)
		System.err.println("\n  " + doc);

	    System.err.println();
	}
    }

    protected Field[] getInstanceFields()
    {
	OrderedCollection oc = new OrderedCollection();

	// Walks from the runtime class up through its superclasses. Each class's fields are pushed in
	// reverse onto the front, so superclass fields end up first and each class keeps its declared
	// order.
	for (Class cls = this.getClass(); cls != null; cls = cls.getSuperclass()) {
	    Field[] fields = cls.getDeclaredFields();
	    for (int i = fields.length - 1; i >= 0 ; i--) {
                if (Modifier.isStatic(fields[i].getModifiers()))
                    continue;

                // Field names starting with an underscore are skipped, which also keeps them out
                // of the usage message.
                if (fields[i].getName().charAt(0) == '_')
                    continue;

		Class fcls = fields[i].getType();
		// Only primitive fields other than char, and String fields, become options.
		if ((fcls.isPrimitive() && fcls != Character.TYPE) ||
		     fcls == (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) ) )
		    oc.push(fields[i]);
	    }
	}
	// Passes the Field class so the result is a real Field[], which makes the cast succeed.
	return (Field[])oc.getObjects(fieldClass != null ? fieldClass : (fieldClass = loadClass("java.lang.reflect.Field")) );
    }

    protected String role(Field[] fields, int idx)
    {
	String doc = getDocField(fields[idx]);

	return "<" + fields[idx].getType().getName() + ">" +
	    (doc != null ? "  --  " + doc : "");
    }

    /**
     * Runs after all values are set and only when processing succeeds; subclasses override it to
     * check or derive values.
     */
    protected void postProcess()
    {
	/* Do nothing */
    }

    static Class stringClass;
    static Class fieldClass;

    static Class loadClass(String className)
    {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
