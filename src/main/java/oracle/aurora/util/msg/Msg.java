package oracle.aurora.util.msg;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of a tool. The key of a message is its English text (see genmsg, which writes the
 * bundle); when the named bundle is present, its entry for the key is used in place of the
 * English text. The text is then formatted with java.text.MessageFormat, so "{0}" stands for the
 * first argument.
 */
public class Msg {
  private ResourceBundle bundle;

  /**
   * A bundle that cannot be found, or an empty name, leaves the messages in English.
   */
  public Msg(String bundleName) {
    try {
      if (bundleName != null && bundleName.length() > 0)
        bundle = ResourceBundle.getBundle(bundleName);
    } catch (MissingResourceException ex) {
      bundle = null;
    }
  }

  public String m(String format) {
    return k(format, format, new Object[0]);
  }

  public String m(String format, Object arg0) {
    return k(format, format, new Object[] {arg0});
  }

  public String m(String format, Object arg0, Object arg1) {
    return k(format, format, new Object[] {arg0, arg1});
  }

  public String m(String format, Object arg0, Object arg1, Object arg2) {
    return k(format, format, new Object[] {arg0, arg1, arg2});
  }

  public String k(String key, String defaultFormat) {
    return k(key, defaultFormat, new Object[0]);
  }

  /**
   * The message for key, or defaultFormat when the bundle has no such key, formatted with args.
   */
  public String k(String key, String defaultFormat, Object[] args) {
    String format = defaultFormat;
    if (bundle != null) {
      try {
        format = bundle.getString(key);
      } catch (MissingResourceException ex) {
        format = defaultFormat;
      }
    }
    return MessageFormat.format(format, args);
  }
}
