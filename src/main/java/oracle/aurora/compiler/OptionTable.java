/*
 * Adds option rules on top of raw storage that subclasses provide through getValues, resetValues
 * and addValue, keyed by a level string and an option id. For an inherited option, lookups walk
 * outward through the dotted levels of a QName's full name. For a unique option, set clears
 * earlier values first and lookups stop at one value.
 */
package oracle.aurora.compiler;

import java.util.Enumeration;

/**
 * A table of options instances and values
 * It supports setting, resetting, getting and appending
 * a list value
 */
public abstract class OptionTable {

  /**
   * Joins the values with opt.separator and uses defaultValue when there are none; a null default
   * is appended as the text "null".
   */
  public String get(QName level, Option opt) {
    Enumeration values  = getMultiValued(level, opt);
    StringBuffer value = new StringBuffer();
    if (values.hasMoreElements())
      value.append((String)values.nextElement());
    else
      value.append(opt.defaultValue);
    while (values.hasMoreElements()) {
      value.append(opt.separator);
      value.append((String)values.nextElement());
    }
    return value.toString();
  }
  
  public Enumeration getMultiValued(QName level, Option opt) {
    LookupState state = new LookupState(level.getFullName(), opt);
    return state;
  }

  public void reset(QName name, Option opt) {
    resetValues(name.getFullName(), opt.id);
  }
  
  public void set(QName name, Option opt, String value) {
    if (opt.unique)
      resetValues(name.getFullName(), opt.id);
    addValue(name.getFullName(), opt.id, value);
  }
    
  protected abstract Enumeration getValues(String level, String option);
  protected abstract void resetValues(String level, String option);
  protected abstract void addValue(String level, String option, String value);

  private class LookupState implements Enumeration {
    String level;
    Enumeration values;
    boolean done;
    Option opt;
    LookupState(String level, Option opt) {
      this.level = level;
      this.opt = opt;
      done = false;
      values = getValues(level, opt.id);
    }
    
    void advanceLevel() {
      if (!opt.inherited) {
        done = true;
      } else {
        // Steps out one level: "a.b.C" goes to "a.b", then "a", then "". The x = 0 case turns a
        // dotless name into "", and "" itself ends the walk.
        int x = level.lastIndexOf('.');
        if (x < 0 && !level.equals(""))
          x = 0;
        if (x>=0) {
          level = level.substring(0, x);
          values = getValues(level, opt.id);
        } else {
          done = true;
        }
      }
    }
    
    void makeReady() {
      while (!done && !values.hasMoreElements()) {
        advanceLevel();
      }
    }
    
    public boolean hasMoreElements() {
      makeReady();
      return !done;
    }

    /**
     * Returns null instead of throwing once the levels are used up.
     */
    public Object nextElement() {
      makeReady();
      Object result = null;
      if (!done) 
        result = values.nextElement();
      // A unique option ends after its first value, so only the nearest level that has values
      // contributes.
      if (opt.unique)
        done = true;
      return result;
    }
  }
}
