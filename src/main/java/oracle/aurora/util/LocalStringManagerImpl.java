package oracle.aurora.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Local strings from the bundle "LocalStrings" in the package of a class; a key that the bundle
 * lacks, or a missing bundle, gives the default text. Arguments fill "{0}", "{1}"... as in
 * java.text.MessageFormat.
 */
public class LocalStringManagerImpl implements LocalStringManager {
  private Class defaultClass;

  public LocalStringManagerImpl(Class defaultClass) {
    this.defaultClass = defaultClass;
  }

  public String getLocalString(String key, String defaultValue, Object args[]) {
    return getLocalString(defaultClass, key, defaultValue, args);
  }

  public String getLocalString(Class cls, String key, String defaultValue) {
    String value = defaultValue;
    String name = cls.getName();
    int dot = name.lastIndexOf('.');
    try {
      ResourceBundle bundle = ResourceBundle.getBundle(
        (dot < 0 ? "" : name.substring(0, dot + 1)) + "LocalStrings");
      value = bundle.getString(key);
    } catch (MissingResourceException ex) {
      value = defaultValue;
    }
    return value;
  }

  public String getLocalString(Class cls, String key, String defaultValue, Object args[]) {
    return MessageFormat.format(getLocalString(cls, key, defaultValue), args);
  }
}
