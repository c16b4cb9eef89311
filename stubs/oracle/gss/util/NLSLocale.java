/*
 * Stand-in for the vendor's NLS name mapping (not the vendor's): it maps between the database's
 * names of languages, territories and character sets and Java's locales and charsets. The
 * stand-in derives the database names from Java's own: a language or territory is named by its
 * English display name in upper case (de -> GERMAN, DE -> GERMANY), a character set by its Java
 * name in upper case without '-' and '_' (UTF-8 -> UTF8).
 */
package oracle.gss.util;

import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public class NLSLocale
{
  static NLSLocale instance;

  Hashtable languages = new Hashtable();   // NLS language -> Java language
  Hashtable territories = new Hashtable(); // NLS territory -> Java country
  Hashtable charsets = new Hashtable();    // NLS character set -> Java charset
  Vector locales = new Vector();

  public static synchronized NLSLocale getInstance()
  {
    if (instance == null)
      instance = new NLSLocale();
    return instance;
  }

  NLSLocale()
  {
    Locale[] all = Locale.getAvailableLocales();
    for (int i = 0; i < all.length; i++) {
      Locale l = all[i];
      if (l.getLanguage().length() > 0)
        languages.put(getNLSLanguage(l), l.getLanguage());
      if (l.getCountry().length() > 0)
        territories.put(getNLSTerritory(l), l.getCountry());
      if (l.getLanguage().length() > 0 && l.getCountry().length() > 0 && l.getVariant().length() == 0)
        locales.addElement(l);
    }
    for (Iterator i = Charset.availableCharsets().keySet().iterator(); i.hasNext(); ) {
      String name = (String) i.next();
      charsets.put(nlsCharset(name), name);
    }
  }

  static String nlsCharset(String javaName)
  {
    return javaName.toUpperCase(Locale.ENGLISH).replace("-", "").replace("_", "");
  }

  /** The Java charset of a character set named either way; null for an unknown one. */
  public String getJavaCharset(String name)
  {
    String java = (String) charsets.get(nlsCharset(name));
    if (java == null && Charset.isSupported(name))
      java = Charset.forName(name).name();
    return java;
  }

  public String getJavaLanguage(String nlsLanguage)
  {
    return (String) languages.get(nlsLanguage.toUpperCase(Locale.ENGLISH));
  }

  public String getJavaTerritory(String nlsTerritory)
  {
    return (String) territories.get(nlsTerritory.toUpperCase(Locale.ENGLISH));
  }

  /** The Java locale of a language and territory; null when the language is unknown. */
  public Locale getJavaLocale(String nlsLanguage, String nlsTerritory)
  {
    String language = getJavaLanguage(nlsLanguage);
    if (language == null)
      return null;
    String country = nlsTerritory == null ? null : getJavaTerritory(nlsTerritory);
    return new Locale(language, country == null ? "" : country);
  }

  /** The NLS language of a locale; null when it names none. */
  public String getNLSLanguage(Locale locale)
  {
    String name = locale.getDisplayLanguage(Locale.ENGLISH).toUpperCase(Locale.ENGLISH);
    return name.length() == 0 ? null : name;
  }

  /** The NLS language of a Java language code. */
  public String getNLSLanguage(String javaLanguage)
  {
    return getNLSLanguage(new Locale(javaLanguage));
  }

  /** The NLS territory of a locale; null when it names none. */
  public String getNLSTerritory(Locale locale)
  {
    String name = locale.getDisplayCountry(Locale.ENGLISH).toUpperCase(Locale.ENGLISH);
    return name.length() == 0 ? null : name;
  }

  /** The NLS territory of a Java country code. */
  public String getNLSTerritory(String javaCountry)
  {
    return getNLSTerritory(new Locale("", javaCountry));
  }

  /** The NLS "LANGUAGE_TERRITORY" names of the Java locales. */
  public Enumeration enumNLSLocales()
  {
    Vector names = new Vector();
    for (int i = 0; i < locales.size(); i++) {
      Locale l = (Locale) locales.elementAt(i);
      names.addElement(getNLSLanguage(l) + "_" + getNLSTerritory(l));
    }
    return names.elements();
  }

  public Enumeration enumJavaLocales()
  {
    return locales.elements();
  }

  public Enumeration enumNLSCharsets()
  {
    return charsets.keys();
  }

  public Enumeration enumJavaCharsets()
  {
    return charsets.elements();
  }
}
