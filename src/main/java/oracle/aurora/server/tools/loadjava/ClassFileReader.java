/*
 * Parses a compiled class file only far enough to learn the name of the class it defines and its
 * inner-class relations. Every other section is skipped by its byte length. The constructor runs
 * readClass at once, which walks the header, constant pool, interfaces, fields, methods and class
 * attributes in file order. Each reader consumes exactly its own section, so the next one starts
 * on the right byte. Only Utf8 and Class pool entries are kept, in two arrays indexed by pool
 * slot, and the class-level InnerClasses attribute fills the declaring class, the declared inner
 * classes and the extra modifiers.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads a compiled Java class file, extracting information such
 * as the name of the class defined in the class file, inner
 * class information, and so forth.
 */

class ClassFileReader
{
  /**
   * Construct a ClassFileReader given the specification
   * of an InputStream whose content is a Java class file.
   * An IOException is thrown if there was a problem reading
   * the class file, a ToolsException is thrown if the 
   * class file was malformed.
   */
  public ClassFileReader (String fileName, InputStream is)
    throws java.io.IOException, ToolsException
  {
    m_in = new DataInputStream(is);
    try
    {
      // Any failure during parsing that is not I/O, such as an unknown pool tag or an index out of
      // range, is rethrown as a ToolsException. I/O errors, including end of stream, pass through
      // unchanged.
      readClass();
    }
    catch (java.io.IOException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new ToolsException("file format error", e);
    }
  }

  private static final int CLASS_ATTRIBUTE = 1;
  private static final int FIELD_ATTRIBUTE = 2;
  private static final int METHOD_ATTRIBUTE = 3;

  public void attribute_info (int attributeType) 
    throws IOException
  {
    int ndx = u2();
    int length = u4();
    // Attributes other than a class-level InnerClasses are skipped by their declared length, so
    // field and method attributes never reach the parsing branch.
    if (!m_cpStrings[ndx].equals("InnerClasses") || attributeType != CLASS_ATTRIBUTE)
      skipBytes(length);
    else
    {
      int count = u2();
      for (int i = 0; i < count; ++i)
      {
        int innerClassNdx = u2();
        int outerClassNdx = u2();
        int innerNameNdx = u2();
        int mods = u2();
        // An entry whose inner class is this class names the declaring class and ORs its inner
        // access flags into m_modifiers. An outer index of 0 yields null, because pool slot 0 is
        // never filled.
        if (innerClassNdx != 0 && 
            className(innerClassNdx).equals(m_className))
        {
          m_declaringClassName = className(outerClassNdx);
          m_modifiers = m_modifiers | mods;
        }
        else if (outerClassNdx != 0 && className(outerClassNdx).equals(m_className))
        {
          m_declaredClassNames.addElement(className(innerClassNdx));
        }
      }
    }
  }

  public String className (int ndx)
  {
    // This is a two-step lookup: the Class entry at ndx holds the index of a Utf8 entry, and that
    // string is the name in internal slash form.
    return m_cpStrings[m_cpClassNames[ndx]];
  }

  public int cp_info (int ndx)
    throws IOException
  {
    int tag = u1();
    switch (tag)
    {
    case 7:
      m_cpClassNames[ndx] = u2();
      break;
    case 9:
    case 10:
    case 11:
    case 3:
    case 4:
    case 12:
    case 17:
    case 18:
      skipBytes(4);
      break;
    case 5:
    case 6:
      skipBytes(8);
      // Long and double entries take two pool slots, so the index moves past both; the caller uses
      // the returned value as the next slot to read.
      ++ndx;
      break;
    case 15:
      skipBytes(3);
      break;
    case 8:
    case 16:
    case 19:
    case 20:
      skipBytes(2);
      break;
    case 1:
      {
        // readUTF reads a two-byte length followed by modified UTF-8 bytes, which matches the
        // layout of a Utf8 entry.
        m_cpStrings[ndx] = m_in.readUTF();
        break;
      }
    default:
      throw (new IllegalArgumentException("tag " + tag + " at ndx " + ndx));
    }
    return ndx+1;
  }
  
  public void field_info ()
    throws IOException
  {
    // Skips the access flags, name index and descriptor index, two bytes each, before the
    // attribute count.
    skipBytes(6);
    int count = u2();
    for (int i = 0; i < count; i++)
      attribute_info(FIELD_ATTRIBUTE);
  }

  public String fullyQualifiedClassName ()
  {
    // For example, java/util/Map$Entry becomes java.util.Map$Entry; the dollar sign of an inner
    // class name is kept.
    return (new String(m_className)).replace('/', '.');
  }

  public void method_info ()
    throws IOException
  {
    skipBytes(6);
    int count = u2();
    for (int i = 0; i < count; i++)
      attribute_info(METHOD_ATTRIBUTE);
  }

  public void readClass ()
    throws IOException 
  {
    skipBytes(8);	/* skip past magic, minor, and major */
    int count = u2();
    m_cpStrings = new String[count];
    m_cpClassNames = new int[count];
    // Pool slots start at 1, and cp_info returns the next slot to read.
    for (int i =1; i < count; i = cp_info(i) ); 
    skipBytes(2);	/* skip access flags */
    int ndx = u2();	/* this */
    m_className = className(ndx);
    skipBytes(2);	/* super */
    // interfaces
    count = u2();
    skipBytes(count * 2);
    // fields
    count = u2();
    for (int i = 0; i < count; ++i)
      field_info();
    // methods
    count = u2();
    for (int i = 0; i < count; ++i)
      method_info();
    // class attributes
    count = u2();
    for (int i = 0; i < count; ++i)
      attribute_info(CLASS_ATTRIBUTE);
  }

  public int u1 ()
    throws IOException
  { 
    return m_in.readUnsignedByte(); 
  }

  public int u2 ()
    throws IOException
  { 
    return m_in.readUnsignedShort(); 
  }

  public int u4 ()
    throws IOException
  { 
    return m_in.readInt(); 
  }

  public void skipBytes (int n)
    throws IOException
  {
    // Because the skip reads one byte at a time, a truncated file ends in an EOFException rather
    // than a short skip.
    while (n-- > 0)
      m_in.readByte();
  }

  // a source for characters in the class file
  private DataInputStream m_in;
  // the strings of the constant pool
  private String[] m_cpStrings = null;
  // the ints into the strings (above) for the class names
  private int[] m_cpClassNames = null;
  // the name of the class defined in the class file
  private String m_className = null;
  // the list of classes declared to be inner classes of m_className
  private Vector m_declaredClassNames = new Vector();
  // the class in which to which we (indirectly) belong
  private String m_declaringClassName = null;
  // the set of modifiers from InnerClasses attributes
  private int m_modifiers = 0;
}
