/*
 * Collects distinct constant objects, giving each a fixed index in order of first lookup. It emits
 * a C file whose init_constants function builds a shared table of them.
 */
package oracle.aurora.ncomp.jvmc;

import java.util.Hashtable;
import java.util.Vector;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.tree.cpp.Include;

public class CConstantPool {

  public CConstantPool() {
      setItems(new Vector());
      setTable(new Hashtable());
  }
      
  private Vector items;
  public void setItems( Vector x ) { items = x; }
  public Vector getItems() { return items; }

  private Hashtable table;
  public void setTable( Hashtable x ) { table = x; }
  public Hashtable getTable() { return table; }
  
  // index of x in the pool, adding it if not yet present
  public int lookup( Object x ) {
      // Equal keys share one index, so looking up "a", "b", "a" returns 0, 1, 0.
      Object o = getTable().get( x );
      if (o != null) {
	  return ((Integer)o).intValue();
      }
      else {
	  // The new index equals the current size, so the position of each item in items is its index.
	  int i = getItems().size();
	  getItems().addElement( x );
	  getTable().put( x, new Integer(i) );
	  return i;
      }
  }

  public String toString() 
    { return getItems().toString(); }

  /**
   * The generated initializer copies every item into a String array, so every pooled item must be
   * a String.
   */
  public void translate(Translator translator)
    {
      CFile f = new CFile( sourceFileName.toString(),
		"constants common for all translated classes",
"Contains a code executed at application start-up time.\n" +
"This code (i)  allocates and (ii) initializes\n" +
"a table of Java string constants that are shared by\n" + 
"all translated classes",
"init_constants(): initialize shared constant table");

      f.add(new Include( "common RTL headers", 
			 Application.commonIncludeFileName
			 )
	    ).add( CConstantPoolBuilder.build(this) );
      translator.emit(f);
    }

  public static Identifier sourceFileName = Identifier.lookup("global-constants");

  // the strings are the names that follow the translator's options (-d, -classpath...)
  static public void main(String argv[]) {
      CConstantPool cp = new CConstantPool();
      Translator translator = new Translator(argv);
      // Each class name in the configuration becomes one pool entry; duplicate names share an
      // index.
      Vector strings = translator.getTranslationConfiguration().getClasses();
      for (int i=0; i<strings.size(); i++) {
	  cp.lookup( strings.elementAt(i) );
      }
      cp.translate(translator);
  }
}
