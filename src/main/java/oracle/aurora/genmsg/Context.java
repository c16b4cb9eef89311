/*
 * Keeps a stack of scopes. Each push adds a fresh literal map and a fresh message-name set at the
 * front, and pop drops both. Lookups search from the innermost scope outward. Key/value pairs go
 * into a single sorted map that is not scoped.
 */
package oracle.aurora.genmsg;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class Context {
  Map key_value;
  
  private LinkedList stringTables = new LinkedList();
  private LinkedList msgTables = new LinkedList();

  Context() {
    key_value = new TreeMap();
  }

  

  /**
   * push and pop must stay paired; putLiteral and putMsg call getFirst, which throws
   * NoSuchElementException if no scope has been pushed.
   */
  void push() {
    stringTables.addFirst(new HashMap());
    msgTables.addFirst(new HashSet());
  }

  

  void pop() {
    stringTables.removeFirst();
    msgTables.removeFirst();
  }

  

  void putLiteral(String name, String value) {
    ((Map)stringTables.getFirst()).put(name, value);
  }

  

  String getLiteral(String name) {
    String value = null;
    // Stops at the first scope that maps the name, so an inner definition hides an outer one;
    // returns null if no scope has it.
    for (Iterator it = stringTables.iterator(); it.hasNext() && value == null;) {
      Map map = (Map)it.next();
      value = (String)map.get(name);
    }
    return value;
  }

  

  void putMsg(String name) {
    ((Set)msgTables.getFirst()).add(name);
  }

  

  boolean isMsg(String name) {
    boolean found = false;
    // Same innermost-first search as getLiteral, ending as soon as any scope's set contains the
    // name.
    for (Iterator it = msgTables.iterator(); it.hasNext() && !found;) {
      Set set = (Set)it.next();
      found = set.contains(name);
    }
    return found;
  }

  

  void putKeyValue(String key, String value) {
    key_value.put(key, value);
  }
  

  Map getMap() {
    return key_value;
  }

  boolean msgImported;
}
