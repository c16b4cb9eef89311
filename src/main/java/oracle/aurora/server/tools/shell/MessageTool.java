/*
 * Base class for tools that look up, format and throw their user messages. Each instance finds its
 * bundle once: first the "Message" bundle in the package of the runtime class, otherwise the
 * shell's default bundle, each loaded through a static cache keyed by name. msg formats a keyed
 * text with MessageFormat and does not throw for a missing key. fail0 to fail3 turn such a text
 * into a ToolException, while getMessage to getMessage3 return a fallback text instead of throwing
 * when no bundle loads.
 */
package oracle.aurora.server.tools.shell;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.aurora.util.tools.ToolException;

/**
 * Handles getting easy access to messages of the the tool.
 */
public class MessageTool {

  /** 
   * the tool's message bundle, or the default bundle if
   * no bundle is found in the tool's package.
   */
  private ResourceBundle bundle;
  public static final String LOCAL_BUNDLE_NAME = "Message";
  public static final String DEFAULT_MESSAGE_BUNDLE = "oracle.aurora.server.tools.shell.Message"; 

  /** 
   * cache of the loaded tool bundles, keyed by bundle name
   */
  private static final Hashtable toolsBundles = new Hashtable();

  /** 
   * return the description message for this tool
   */
  public String description() throws ToolException {
    // The key comes from the runtime class, so a subclass reads its own entries, for example
    // "oracle.aurora.server.tools.shell.Java.description".
    return msg(getClass().getName() + ".description");
  }
  /**
   * throw a ToolException with the given message.<br><br>
   * @param message the error message.
   */
  protected void error (String message) throws ToolException {
    throw new ToolException(message);
  }
  protected String getMessage( String key ) {
    try {
      return msg( key, null );
    } catch (ToolException e) {
      // If no bundle can be loaded, the error is printed to standard output and "No Message Found"
      // is returned in place of the text.
      System.out.println(e.getMessage());
      return "No Message Found";
    }
  }
  /**
   * return the message for the key with one argument substituted,
   * or a fallback text if the bundle cannot be loaded.
   */
  protected String getMessage1( String key, String info ) {
    Object[] args = new Object[1];
    // A null argument is shown as the word "null" rather than passed to MessageFormat.
    args[0] = (info == null ? "null" : info);
    try {
      return msg( key, args );
    } catch (ToolException e) {
      System.out.println(e.getMessage());
      return "No Message Found";
    }
  }
  protected String getMessage2( String key, String info, String info2 ) {
    Object[] args = new Object[2];
    args[0] = (info == null ? "null" : info);
    args[1] = (info2 == null ? "null" : info2);
    try {
      return msg( key, args );
    } catch (ToolException e) {
      System.out.println(e.getMessage());
      return "No Message Found";
    }
  }
  protected String getMessage3( String key, String info, String info2, String info3 ) {
    Object[] args = new Object[3];
    args[0] = (info == null ? "null" : info);
    args[1] = (info2 == null ? "null" : info2);
    args[2] = (info3 == null ? "null" : info3);
    try {
      return msg( key, args );
    } catch (ToolException e) {
      System.out.println(e.getMessage());
      return "No Message Found";
    }
  }
  /**
   * throw a ToolException whose message is constructed from the key
   * in the tool's message bundle.<br><br>
   * @param key the key to the message bundle to construct
   * the message from.
   */
  protected void fail0( String key ) throws ToolException {
    String message = msg( key, null );
    // A missing key still throws here, and the exception carries the descriptive text that msg
    // builds for it.
    throw new ToolException( message );
  }
  protected void fail1( String key, String info ) throws ToolException {
    Object[] args = new Object[1];
    args[0] = (info == null ? "null" : info);
    String message = msg( key, args );
    throw new ToolException( message );
  }
  protected void fail2( String key, String info, String info2 ) throws ToolException {
    Object[] args = new Object[2];
    args[0] = (info == null ? "null" : info);
    args[1] = (info2 == null ? "null" : info2);
    String message = msg( key, args );
    throw new ToolException( message );
  }
  protected void fail3( String key, String info, String info2, String info3 ) throws ToolException {
    Object[] args = new Object[3];
    args[0] = (info == null ? "null" : info);
    args[1] = (info2 == null ? "null" : info2);
    args[2] = (info3 == null ? "null" : info3);
    String message = msg( key, args );
    throw new ToolException( message );
  }
  protected ResourceBundle getBundle() throws ToolException {
    // The bundle is resolved on first use and kept in the field for the life of the object. Any
    // failure to load the package's own bundle, not only its absence, moves on to the default
    // bundle.
    if (bundle == null ) {
      try {
	bundle = getBundle( getBundleName() );
      } catch ( Exception e1 ) {
	try {
	  bundle = getBundle( DEFAULT_MESSAGE_BUNDLE );
	} catch (Exception e) {
	  throw new ToolException( "Tools default bundle '"+
				   DEFAULT_MESSAGE_BUNDLE + 
				   "' is missing.");
	}
      }
    }
    return bundle;
  }
  private ResourceBundle getBundle( String name ) 
    throws Exception
  {
    // The cache is static and so shared by every tool instance. A name not yet cached is loaded
    // with ResourceBundle.getBundle, which throws MissingResourceException when nothing matches.
    ResourceBundle b = (ResourceBundle)toolsBundles.get(name);
    if (b == null) {
      b = ResourceBundle.getBundle(name);
      toolsBundles.put(name, b);
    }
    return b;
  }
  /** 
   * return the name of the resource bundle to get the 
   * message from.  By default this is the bundle name for this package.
   */
  protected String getBundleName()  throws ToolException {
    // For oracle.aurora.server.tools.shell.Java this yields
    // "oracle.aurora.server.tools.shell.Message". For a class in the default package, lastIndexOf
    // returns -1 and the name is just "Message".
    int pkgPos = getClass().getName().lastIndexOf( '.' );
    return getClass().getName().substring( 0, pkgPos + 1 ) + LOCAL_BUNDLE_NAME;
  }

  /** 
   * Look up a raw property value in the tool's bundle.
   * @param key the key to look up
   */
  String get_property( String key ) throws ToolException {
    // Unlike msg, this neither formats the text nor handles a missing key, so getString's
    // MissingResourceException reaches the caller.
    return getBundle().getString( key );
  }

  /** 
   * Return the help message for this tool.  By default it
   * looks up the help message in the message bundle
   * using the key <i>classname</i>.help.
   */
  public String help() throws ToolException {
    return msg(getClass().getName() + ".help");
  }
  /**
   * return a message constructed from the key in the
   * tool's message bundle.<br><br>
   * @param key the key to the message bundle to construct
   * the message from.
   */
  protected String msg( String key ) throws ToolException {
    return msg(key,null);
  }
  /**
   * return a message constructed from the key in the
   * tool's message bundle.  If the key is missing, a text
   * describing the missing message and its arguments is returned.<br><br>
   * @param key the key to the message bundle to construct
   * the message from.
   * @param args an array of arguments to substitute in key'd
   * message.
   */
  protected String msg( String key, Object[] args ) throws ToolException {
    try {
            // A ToolException from getBundle passes through; only a missing key is handled here.
            return MessageFormat.format(getBundle().getString(key), args);
    } catch ( MissingResourceException mre ) {
      // The fallback names the missing key, the exception text and the bundle class. Arguments a
      // and b are then appended as ": {a} {b}".
      String msg = "Message ["+
	mre.getKey()+"] "+mre.getMessage()+" from "+mre.getClassName();
      if (args != null) {
	msg +=  ":";
	for (int i = 0; i < args.length; i++) {
	  msg += " {"+args[i]+"}";
	}
	return msg;
      } else {
	return msg;
      }
    } 
  }
  /** 
   * Return the usage message for this tool.  By default it
   * looks up the usage message in the message bundle
   * using the key <i>classname</i>.usage.
   */
  public String usage() throws ToolException{
    return msg(getClass().getName() + ".usage");
  }
  /** 
   * return the version of this tool
   * <p>
   * This default implementation looks up the version 
   * message in the tool's message bundle using the property key  
   * <var>classname</var>.version.
   */
  public String version() throws ToolException{
    return msg(getClass().getName() + ".version");
  }
}
