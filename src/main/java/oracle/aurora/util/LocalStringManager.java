/*
 * Resolves a class's localized string by key, falling back to a default.
 */
package oracle.aurora.util;

public interface LocalStringManager
{
  public String getLocalString(Class cls, String key, String defaultValue);
  public String getLocalString(Class cls, String key, String defaultValue,
			       Object args[]);
}
