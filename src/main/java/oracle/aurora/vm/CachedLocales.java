package oracle.aurora.vm;

import java.util.Locale;

/**
 * A data structure to hold data indexed by a Locale.
 */

public interface CachedLocales {
/**
 * Get the object for the given Locale from this CachedLocaleData.
 */
    public Object get(Locale loc);

/**
 * Put an object for the given Locale into this CachedLocaleData.
 */
    public Object put(Locale loc, Object obj);

}
