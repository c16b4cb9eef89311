/*
 * Saves a class through the native save0 after warming up system state, and exposes flags that
 * show whether a save or the warm-up is running. save(OracleString, boolean) sets the saving flag
 * and runs initSystem. It then turns the path-like name into a class name and calls save(Class),
 * which checks the HotLoader permission before the native call. initSystem sets initing while it
 * touches protection domains, packages, per-locale formatting objects and serialization.
 * CachedLocaleData reads isIniting() to skip loading stored tables during that phase.
 */
package oracle.aurora.vm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.text.Collator;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

import oracle.OracleString;
import oracle.aurora.security.JServerPermission;
import oracle.gss.util.NLSLocale;

/**
 * Saves classes and warms up commonly used system state before saving.
 */

public class HotLoader {

    private HotLoader() { }

    //////////////////////////////
    // oracle.aurora.vm.HotLoader.save() //
    //////////////////////////////

    private static boolean saving = false;
    private static boolean inited = false;
    private static boolean initing = false;

    /**
     * Returns false and prints the stack trace if the class cannot be found or saving throws an
     * Exception. The finally block resets saving, so inSave() is false again after any exit.
     */
    public static boolean save(OracleString className, boolean flushSROs) {
	try {
	    saving = true;
	    boolean status;

	    initSystem(flushSROs);
	    // For example, "java/lang/String" becomes "java.lang.String"; the separator replace also
	    // handles platform path separators.
	    String name = className.toString().replace('/', '.').replace(File.separatorChar, '.');
	    try {
		Class c = Class.forName(name);
		status = save(c);
	    } catch (Exception e) {
		e.printStackTrace();
		status = false;
	    }

	    return status;
	} finally {
	    saving = false;
	}
    }

    public static boolean save(Class clazz) {
	JServerPermission.check("HotLoader");
	return save0(clazz);
    }
    /**
     * Native worker for save(Class).
     */
    private static native boolean save0(Class c);


    public static boolean isIniting() {
	return initing;
    }

    /**
     * One-time initialization: touches protection domain and package data,
     * optionally builds and saves per-locale formatting data, and primes
     * object serialization.
     */
    public static void initSystem(boolean flushSROs) {
	// inited is set only after the whole body finishes, so an exception leaves it false and the
	// next call runs the warm-up again.
	if (inited) {
	    return;
	}
	try {
	    initing = true;
	    (hotLoaderClass == null ? (hotLoaderClass = classForName("oracle.aurora.vm.HotLoader")) : hotLoaderClass).getProtectionDomain();
	    java.lang.Package.getPackages();
	    // While initing is true, CachedLocaleData does not load stored tables. The formatting
	    // objects therefore fill fresh tables, which saveAll then persists for each locale.
	    if (flushSROs) {
		Locale[] allLocales = Locale.getAvailableLocales();
		for (int i = 0; i < allLocales.length; i++) {
		    // Within each locale, create the common formatting objects.
		    Locale aLocale = allLocales[i];
		    Calendar.getInstance(aLocale);
		    Collator.getInstance(aLocale);
		    new DecimalFormatSymbols(aLocale);
		    NumberFormat.getInstance(aLocale);
		    DateFormat.getDateTimeInstance(
			DateFormat.SHORT, DateFormat.SHORT, aLocale);
		    // Persist the CachedLocaleData filled in above
		    CachedLocaleData.saveAll(aLocale);
		}
	    }
	    initObjectStreamField();
	    inited = true;
	} finally {
	    initing = false;
	}
    }

    private static void initNLSLocale () {
	NLSLocale nlsloc = NLSLocale.getInstance();
	nlsloc.getJavaLanguage("");
	nlsloc.getJavaTerritory("");
	nlsloc.enumNLSLocales();
	nlsloc.enumJavaLocales();
	nlsloc.enumNLSCharsets();
	nlsloc.enumJavaCharsets();
	nlsloc.getNLSLanguage(Locale.getDefault());
	nlsloc.getNLSLanguage("");
	nlsloc.getNLSTerritory("");
    }

    /**
     * Primes object serialization by writing and reading back one object.
     */
    public static void initObjectStreamField() {
	Loser loser = new Loser();
	try {
	    ByteArrayOutputStream ostream = new ByteArrayOutputStream();
	    ObjectOutputStream objos = new ObjectOutputStream(ostream);
	    objos.writeObject(loser);
	    objos.flush();
	    ByteArrayInputStream istream = new ByteArrayInputStream(ostream.toByteArray());
	    ObjectInputStream objis = new ObjectInputStream(istream);
	    objis.readObject();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public static boolean inSave() {
	return saving;
    }

    static Class hotLoaderClass;

    static Class classForName(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    private static class Loser implements Serializable {
	String loserString = "loser string";

      static Class stringClass;
      static Class classForName(String name) {
	try {
	  return Class.forName(name);
	} catch (ClassNotFoundException e) {
	  throw new NoClassDefFoundError(e.getMessage());
	}
      }
      /**
       * Declaring the single field explicitly makes serialization use this list, and readObject
       * reads it back through readFields.
       */
      private static final ObjectStreamField[] serialPersistentFields = {new ObjectStreamField("loserString", (stringClass == null ? (stringClass=classForName("java.lang.String")) : stringClass))};

	private void readObject(ObjectInputStream is)
	throws IOException, ClassNotFoundException {
	    is.readFields().get("loserString", null);
	}
    }
}
