/*
 * Gives Java code running inside the database static entry points to session, naming,
 * character-set, privilege and class-lookup services, most of them thin wrappers that pass their
 * arguments straight to native methods. Class export and import share one set of static ie*
 * fields: a start call fills them, repeated chunk calls move a cursor through the chunk arrays,
 * and the matching end call checks that every chunk was handled and then clears the state. Because
 * of this shared state, only one export or import can run at a time. Source text is streamed the
 * same way: initGetSourceChunks opens a stream that getSourceChunk drains piece by piece until it
 * closes it. Object and class lookups go through Handle, ClassHandle and Schema, and most callers
 * here turn their exceptions into null, false or a printed trace.
 */
package oracle.aurora.rdbms;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import oracle.OracleRaw;
import oracle.aurora.vm.ClassNotResolvedException;
import oracle.sql.CHAR;
import oracle.sql.Datum;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

public class DbmsJava {

public static final int DB_USERNAME = 1;
public static final int DB_USERID = 2;
public static final int EXT_USERNAME = 3;
public static final int GBL_USERNAME = 4;
public static final int COMPLETE_SESSION = 0;
public static final int PRIMITIVE_SESSION = 1;
public static final int SYSDBA_SESSION = 2;

private static native int kpoReauth_(ReauthHolder holder,
                                     int id_type, int mode);

static int kpoReauth(ReauthHolder holder,
                     int id_type, int mode)
{
    return kpoReauth_(holder, id_type, mode);
}

public static native byte[] getSessionCreateTime(int sessionID);
public static native int getSessionSerialNumber(int sessionID);

/**
 * Returns a unique table name.  The string consists of the supplied prefix
 * concatenated with the hexadecimal user session ID.
 * @param prefix  The table name prefix.
 * @return A new, unique table name.
 * @see #sessionID
 */

public static String uniqueTableName(String prefix)
{
    // For prefix "T" and a session ID of 255 the result is "Tff". The name depends only on the
    // prefix and the USER_SESSION ID, so two calls in the same session with the same prefix return
    // the same name.
    return prefix + Integer.toHexString(sessionID(USER_SESSION));
}

private static native CHAR NameFromLastDDL_(boolean asClassName);

/**
 * Returns the name of the object of the last DDL call in the session.
 */  

public static CHAR NameFromLastDDL()
{
    return NameFromLastDDL_(false);
}

/**
 * Returns the name of the object of the last DDL call in the session.
 * @param asClassName  Returns the result as a long name if TRUE.
 */

public static CHAR NameFromLastDDL(boolean asClassName)
{
    return NameFromLastDDL_(asClassName);
}

private static native String shortName_(String long_name, boolean parse);
/**
 * Returns the short name corresponding to its long name.
 * @param long_name The long name.
 */

public static String shortName(String long_name)
{
    // The native's parse flag is always passed as false here.
    return shortName_( long_name, false );
}

/**
 * Returns the long name corresponding to a short name.
 * @param short_name  The short name.
 * @return     The long name.
 */
private static native String longName_(String short_name);

public static String longName(String short_name)
{
    return longName_(short_name);
}

/**
 * Converts a supplied name to its unicode escaped representation, convenient
 * for constructing SQL queries and statements involving names.
 *
 * @param name  The name.
 * @return      The new name.
 */
private static native String uEscapeName_(String name);

public static String uEscapeName(String name)
{
    return uEscapeName_(name);
}

/**
 * Returns the unicode escaped version of the long name
 * for a short name.
 * @param shortName  The short name.
 * @return       A new unicode escaped name.
 */

public static String longNameForSQL(String shortName)
{
    // Two native steps: the short name is first expanded to its long name, and it is that long
    // name, not the short one, that gets escaped.
    String longName = longName(shortName);
    return uEscapeName(longName);
}

/** 
 * Only one export or import runs at a time.  The following record the
 * state.
 */
private static CHAR ieName = null;     // the name
private static CHAR ieSchema;          // the original schema
private static int ieFlags;            // flags
private static int ieType;             // and resolver type
private static int ieProperties;       // other properties
private static byte[][] ieRawChunks;   // raw chunks
private static CHAR[] ieTextChunks;    // text chunks
/**
 * Each cursor indexes the next slot of its array to read (export) or fill (import). It equals the
 * array length once every chunk has been handled, which is what endExport and endImport check.
 */
private static int ieNextRawChunk;     // next chunk number
private static int ieNextTextChunk;    // next chunk number
private static int ieRawByteCount;     // remaining byte count
private static int ieTextByteCount;    // remaining byte count
/**
 * A non-null ieName marks an operation in progress, and ieExporting then tells which kind it is.
 * Every chunk and end call checks both before touching the chunk state.
 */
private static boolean ieExporting;    // is this an import or an export?

/**
 * Starts exporting a class.  Returns a status code as an int.  If it started
 * export OK, returns 0; otherwise returns the error code and sets up nothing.
 * @param visibleName  The name by which this class is known.
 * @param origMapTable  The schema of the class.
 * @param flags      The flags.
 * @param type       The resolver indicator type.
 * @param properties The other properties.
 * @param rawChunkCount Receives the number of raw chunks.
 * @param rawByteCount Receives the total number of bytes in the raw chunks
 * @param textChunkCount Receives the number of text chunks.
 * @param textByteCount Receives the total length of the text chunks
 * @return           The status code.
 */

public static int startExport(CHAR visibleName, CHAR origMapTable, int flags,
                               int type, int[] properties, int[] rawChunkCount,
                               int[] rawByteCount,
                               int[] textChunkCount, int[] textByteCount)
{
    // A second start while any export or import is open is refused. The code returned depends on
    // which kind of operation currently holds the state.
    if (ieName != null)
	return (ieExporting? ieErrorAlreadyExporting : ieErrorAlreadyImporting);

    // One-element arrays act as out parameters, so the native call can hand back the chunk arrays
    // it builds.
    byte[][][] rawChunksHolder = new byte[1][][];
    CHAR[][] textChunksHolder = new CHAR[1][];

    int status
	= startExport_(visibleName, origMapTable, flags, type,
		       properties, rawChunksHolder, textChunksHolder);

    // On a native failure nothing is recorded, so no end call is needed and a later start can
    // proceed.
    if (status != ieStatusNoError)
	return status;

    /*
     * Initialize the chunk information.
     */
    ieExporting = true;
    ieName = visibleName;
    ieSchema = origMapTable;
    ieFlags = flags;
    ieType = type;
    // Only the first element of properties is kept. It is read after the native call, so any value
    // the native stores there is what gets recorded.
    ieProperties = properties[0];
    ieRawChunks = rawChunksHolder[0];
    ieTextChunks = textChunksHolder[0];
    ieNextRawChunk = 0;
    ieNextTextChunk = 0;
    // The counts and byte totals go back to the caller so it knows how many exportRawChunk and
    // exportTextChunk calls to make. For raw chunks of 100 and 40 bytes, rawChunkCount becomes 2
    // and rawByteCount becomes 140.
    rawChunkCount[0] = ieRawChunks.length;
    textChunkCount[0] = ieTextChunks.length;

    rawByteCount[0] = 0;
    textByteCount[0] = 0;

    for (int i = 0;  i < ieRawChunks.length;  i++)
        {
            rawByteCount[0] += ieRawChunks[i].length;
        }

    for (int i = 0;  i < ieTextChunks.length;  i++)
        {
            // Text chunk sizes are taken from Datum.getLength on each CHAR.
            textByteCount[0] += (int)((Datum)ieTextChunks[i]).getLength();
        }

    return 0;
}

/**
 * Returns the next raw chunk of the export in progress.
 * @param  chunk  The next raw chunk.
 * @param  length The length of the next raw chunk.
 * @return The status code.
 */

public static int exportRawChunk(byte[][] chunk, int[] length)
{
    // The checks run in a fixed order: nothing in progress, then an import in progress, then the
    // cursor already past the end. Each failing check returns without moving the cursor.
    if (ieName == null)
	return ieErrorNotInProgress;

    if (!ieExporting)
	return ieErrorAlreadyImporting;

    if (ieNextRawChunk >= ieRawChunks.length)
	return ieErrorTooManyCalls;

    // Chunks are handed out in the order the native start produced them. Advancing the cursor is
    // what lets endExport tell whether every chunk was fetched.
    chunk[0] = ieRawChunks[ieNextRawChunk];
    length[0] = chunk[0].length;
    ++ieNextRawChunk;

    return ieStatusNoError;
}

/**
 * Returns the next text chunk of the export in progress as a CHAR.
 * @param   chunk  The next text chunk.
 * @param   length The length of the next text chunk.
 * @return  The status code.
 */ 

public static int exportTextChunk(CHAR[] chunk, int[] length)
{
    if (ieName == null)
	return ieErrorNotInProgress;

    if (!ieExporting)
	return ieErrorAlreadyImporting;

    if (ieNextTextChunk >= ieTextChunks.length)
	return ieErrorTooManyCalls;

    chunk[0] = ieTextChunks[ieNextTextChunk];
    length[0] = (int)((Datum)chunk[0]).getLength();
    ++ieNextTextChunk;

    return ieStatusNoError;
}

/**
 * Ends the exporting process.
 * @return Returns ieStatusNoError on success;
 *         ieErrorTooFewCalls if all the chunks weren't exported;
 *         ieErrorNotInProgress if we aren't in progress;
 *         ieErrorAlreadyImporting if the in progress activity is an import;
 */

public static int endExport()
{
    if (ieName == null)
	return ieErrorNotInProgress;

    if (!ieExporting)
	return ieErrorAlreadyImporting;

    int status = ieStatusNoError;

    // Both cursors must sit exactly at their array lengths. Even when some chunks were never
    // fetched, the state below is still cleared, so a short export cannot be resumed and must be
    // started again.
    if (ieNextRawChunk != ieRawChunks.length ||
	ieNextTextChunk != ieTextChunks.length)
	status = ieErrorTooFewCalls;

    // Clean up
    ieName = null;
    ieSchema = null;
    ieRawChunks = null;
    ieTextChunks = null;

    return status;
}

private static native int startExport_(CHAR visibleName, CHAR origMapTable,
					int flags, int type,
				       int[] properties,
					byte[][][] rawChunks,
					CHAR[][] textChunks);

/**
 * Starts importing a class.
 * @param   fullName  The full name.
 * @param   flags     The flags.
 * @param   type      The resolver indicator type.
 * @param   properties The other properties.
 * @param   rawChunkCount The number of raw chunks to be loaded.
 * @param   rawByteCount The total number of bytes in all
 *			 of the raw chunks.
 * @param   textChunkCount The number of text chunks to be loaded.
 * @return  ieErrorAlreadyExporting if we're already exporting;
 *	    ieErrorAlreadyImporting if we're already importing;
 *	    ieErrorRawCountMismatch if rawChunkCount < 2;
 * 	    ieStatusNoError for a successful start.
 */

public static int startImport(CHAR fullName, int flags, int type,
			       int properties, int rawChunkCount,
			       int rawByteCount, int textChunkCount)
{
    if (ieName != null)
	return (ieExporting? ieErrorAlreadyExporting : ieErrorAlreadyImporting);

    // At least two raw chunks are required before the native start is even called. A count of 0 or
    // 1 fails with ieErrorRawCountMismatch and records no state.
    if (rawChunkCount < 2)
	return ieErrorRawCountMismatch;

    int status = startImport_(fullName, flags, type, properties);

    if (status != ieStatusNoError)
	return status;

    /*
     * Initialize the chunk information.
     */
    ieExporting = false;

    ieName = fullName;
    ieFlags = flags;
    ieType = type;
    ieProperties = properties;
    // Empty slots are allocated from the caller's counts. importRawChunk and importTextChunk fill
    // them in order, and endImport passes them on only once every slot has been filled.
    ieRawChunks = new byte[rawChunkCount][];
    ieTextChunks = new CHAR[textChunkCount];
    ieNextRawChunk = 0;
    ieNextTextChunk = 0;
    ieRawByteCount = rawByteCount;

    return ieStatusNoError;
}

private static native int startImport_(CHAR fullname, int flags, int type,
					int properties);

/**
 * Imports the next raw chunk.
 * @param   chunk  A raw chunk.
 * @param   length The number of bytes in a raw chunk.
 * @return  ieErrorNotInProgress if no import is in progress;
 *	    ieErrorAlreadyExporting if an export is in progress;
 *	    ieErrorTooManyCalls if all raw chunks already seen;
 *	    ieErrorRawCountMismatch if the length does not match
 *			    the chunk.length;
 *	    ieStatusNoError for a successful import.
 */

public static int importRawChunk(byte[] chunk, int length)
{
    if (ieName == null)
	return ieErrorNotInProgress;

    if (ieExporting)
	return ieErrorAlreadyExporting;

    if (ieNextRawChunk >= ieRawChunks.length)
	return ieErrorTooManyCalls;

    // The chunk is stored and the cursor advanced before the length check. A chunk whose array
    // length differs from length therefore still takes its slot, even though the call reports
    // ieErrorRawCountMismatch.
    ieRawChunks[ieNextRawChunk] = chunk;
    ++ieNextRawChunk;

    if (chunk.length != length)
	return ieErrorRawCountMismatch;

    ieRawByteCount -= length;

    return ieStatusNoError;
}

/**
 * Imports the next text chunk.
 * @param    chunk   The text chunk
 * @param    length  The length of the text chunk.
 * @return   ieErrorNotInProgress if no import is in progress;
 *	     ieErrorAlreadyExporting if an export is in progress;
 *	     ieErrorTooManyCalls if all text chunks already seen;
 *	     ieErrorTextCountMismatch if the CHAR chunk length does not
 *				   match the length;
 *	     ieStatusNoError for a successful import.
 */

public static int importTextChunk(CHAR chunk, int length)
{
    if (ieName == null)
	return ieErrorNotInProgress;

    if (ieExporting)
	return ieErrorAlreadyExporting;

    if (ieNextTextChunk >= ieTextChunks.length)
	return ieErrorTooManyCalls;

    // As with raw chunks, the slot is filled and the cursor moved before the length is compared
    // with Datum.getLength.
    ieTextChunks[ieNextTextChunk] = chunk;
    ++ieNextTextChunk;

    // Confirm the length
    if (((Datum)chunk).getLength() != length)
	return ieErrorTextCountMismatch;

    return ieStatusNoError;
}

/**
 * Ends the importing step.
 * @return the status of the native import if all chunks were read;
 *	   ieErrorAlreadyExporting if an export is in progress;
 *	   ieErrorNotInProgress if no code is being imported;
 *	   ieErrorTooFewCalls if all chunks not read;
 */

public static int endImport()
{
    if (ieName == null)
	return ieErrorNotInProgress;

    if (ieExporting)
	return ieErrorAlreadyExporting;

    int status;

    // The native import runs only when every declared raw and text chunk has arrived. It receives
    // the name, flags, resolver type and properties recorded by startImport, together with the
    // filled arrays.
    if (ieNextRawChunk == ieRawChunks.length &&
	ieNextTextChunk == ieTextChunks.length) {

	status = endImport_(ieName, ieFlags, ieType, ieProperties,
			     ieRawChunks, ieTextChunks);
    }
    else
	status = ieErrorTooFewCalls;

    // Clean up
    ieName = null;
    // The state is cleared whatever the status, so a failed or incomplete end still frees it for
    // the next start.
    ieRawChunks = null;
    ieTextChunks = null;

    return status;
}



/*
 * Status Codes 
 */
private static final int ieStatusNoError		= 0;
private static final int ieStatusDont 			= 1;
/**
 * These codes share one int space with the status values from the native start calls, which are
 * passed back to the caller unchanged when they are not ieStatusNoError.
 */
private static final int ieErrorAlreadyExporting	= 2;
private static final int ieErrorAlreadyImporting	= 3;
private static final int ieErrorTooManyCalls		= 4;
private static final int ieErrorTooFewCalls		= 5;
private static final int ieErrorNotInProgress		= 6;
private static final int ieErrorRawCountMismatch	= 7;
private static final int ieErrorTextCountMismatch	= 8;

private static native int endImport_(CHAR defRights, int flags, int type,
				      int properties, byte[][] chunks,
				      CHAR[] strings);

/**
 * One native serves three queries, and the selector constants below pick which ID it returns. name
 * matters only with getNamedCharSetID; the other two callers pass null.
 */
private static native int getCharSetID(int which, String name);
private static final int getDatabaseCharSetID = 1;
private static final int getNCharSetID = 2;
private static final int getNamedCharSetID = 3;

/**
 * Returns the character set ID number for the database character
 * set.
 *
 * @return  The character set ID number for the database character
 *	    set.
 */

public static int databaseCharSetID()
{
    return getCharSetID(getDatabaseCharSetID, null);
}

/**
 * Returns the character set ID number for the national
 * character set.
 *
 * @return  The char set ID number for the national
 *	    character set.
 */

public static int nCharSetID()
{
    return getCharSetID(getNCharSetID, null);
}

/**
 * Returns the character set ID number for named character set.
 *
 * @param name names of character set.
 * @return character set ID associated with the supplied name.
 */

public static int namedCharSetID(String name)
{
    return getCharSetID(getNamedCharSetID, name);
}

private static native byte[] convertCharSetsBytes(byte[] inBytes, int inCharSetID, 
						   int outCharSetID);

/**
 * Converts the input bytes from one character set to another.
 * 
 * @param inBytes the input bytes to convert.
 * @param inCharSetID the character set ID of the input bytes.
 * @param outCharSetID the character set ID of the output bytes.
 * @return the converted bytes.
 */
public static byte[] convertBetweenCharSetsBytes(byte[] inBytes, int inCharSetID, int outCharSetID)
{
    return convertCharSetsBytes(inBytes, inCharSetID, outCharSetID);
}

private static native OracleRaw convertCharSets(OracleRaw inBytes, int inCharSetID, 
					       int outCharSetID);

/**
 * Converts the input bytes from one character set to another.
 * 
 * @param inBytes	 the input bytes to convert.
 * @param inCharSetID the character set ID of the input bytes.
 * @param outCharSetID the character set ID of the output bytes.
 * @return the converted bytes.
 */
public static OracleRaw convertBetweenCharSets( OracleRaw 
						inBytes, 
						int 
						inCharSetID, 
						int 
						outCharSetID )
{
    return convertCharSets( inBytes, inCharSetID, outCharSetID );
}

 /**
  * Converts bytes in the input character set into UTF-8.
  *
  * @param inBytes the input bytes to convert.
  * @param inCharSetID the character set ID of the input bytes.
  */
 public static OracleRaw convertToUtf8(OracleRaw inBytes, int inCharSetID)
 {
     final int outCharSetID = -3;  // UTF-8
     return convertCharSets(inBytes, inCharSetID, outCharSetID);
 }

 /**
  * Converts bytes in the database character set into UTF-8.
  *
  * @param inBytes the input bytes to convert.
  */
 public static OracleRaw convertDatabaseCharsToUtf8(OracleRaw inBytes)
 {
     final int inCharSetID = -1;  // database character set
     final int outCharSetID = -3;  // UTF-8
     return convertCharSets(inBytes, inCharSetID, outCharSetID);
 }

 /**
  * Converts bytes in the national character set into UTF-8.
  *
  * @param inBytes the input bytes to convert.
  */
 public static OracleRaw convertNCharsToUtf8(OracleRaw inBytes)
 {
     final int inCharSetID = -2;  // national character set
     final int outCharSetID = -3;  // UTF-8
     return convertCharSets(inBytes, inCharSetID, outCharSetID);
 }

 private static native String convertCharBytesToString(byte[] src, int srcCharSet);

 /**
  * Converts bytes in the given character set ID
  * into the corresponding string.
  */
 public static String convertToString(byte[] src, int srcCharSet)
 {
     return convertCharBytesToString(src, srcCharSet);
 }

 private static native byte[] convertStringToCharBytes(String src, int dstCharSet);

 /**
  * Converts the String into an array of that String's bytes in the
  * given character set ID.
  */
 public static byte[] convertToCharBytes(String src, int dstCharSet)
 {
     return convertStringToCharBytes(src, dstCharSet);
 }
      
 /**
  * Returns the owner ID of the schema of the given class.
  *
  * @param c  The Java class
  * @return   The owner ID.
  */
public static int ownerID(Class c)
{
    // Looks up the class's handle and reads the owner number of the schema that holds it. If
    // lookup returns null, the next call fails with NullPointerException.
    ClassHandle h = ClassHandle.lookup(c);
    return h.schema().ownerNumber();
}

/**
 * Returns the class for the supplied name and schema name.
 * @param className  The java class name.
 * @param schemaName The name of the schema of the class.
 * @return Returns the class for the name and schema.
 */ 

public static Class classForNameAndSchema(String className, String schemaName)
  throws ClassNotFoundException
{
  // Resolves the schema name to a Schema and defers to the Schema overload, which rejects a null
  // result.
  return classForNameAndSchema(className, Schema.lookup(schemaName));
}

/**
 * Returns the class for the supplied name and schema name.
 * @param className  The java class name.
 * @param schemaName The CHAR of the schemaname.
 * @return           The class.
 */

public static Class classForNameAndSchema(String className, CHAR schemaName)
  throws ClassNotFoundException
{
  return classForNameAndSchema(className, Schema.lookup(schemaName));
}

/**
 * Returns the class for the supplied name and schema, checking that the
 * current schema has execute privilege on it.
 * @param className  The java class name.
 * @param schema     The Schema of the class.
 * @return           The class.
 */

public static Class classForNameAndSchema(String className, Schema schema)
  throws ClassNotFoundException
{
      // A null Schema, such as an unresolved name from the overloads above, and a NoSchema are
      // both refused with IllegalArgumentException before any class lookup.
      if (schema == null)
          throw new IllegalArgumentException("Null schema supplied");
      if (schema instanceof NoSchema)
          throw new IllegalArgumentException("Schema instanceof NoSchema");
      Class c = null;                                                       
      ClassHandle h = Handle.lookupClass(className, schema);
      if (h == null)
          throw new ClassNotFoundException(className + " in <" + schema + ">");
      
      // hasExecPriv is overwritten by the privilege check below. If that check throws, the method
      // returns early instead.
      boolean hasExecPriv = true;
      
      try
      {
          // Loading happens before the privilege check. A type change here becomes an
          // InternalError, while a null result is reported only once privilege is known.
          c = h.loadClass();
      }
      catch (ObjectTypeChangedException ehe) 
      {
          ehe.printStackTrace();
          throw new InternalError(h + 
                                  " changed type in DbmsJava.classForNameAndSchema");
      }
      
      try
      {
          // Privilege is checked for the current schema, not for the schema that holds the class.
          // If the handle has changed type, the error is printed and the method returns null
          // instead of throwing.
          hasExecPriv = h.hasExecutePrivilege(Schema.currentSchema());
      }
      catch (ObjectTypeChangedException ehe) 
      {
          ehe.printStackTrace();
          System.err.println(ehe.getMessage());
          return null;
      }
      
      // Because of the order of the last two checks, a caller with privilege gets
      // ClassNotResolvedException for a class that did not load. A caller without privilege gets
      // ExecutePermissionException whether or not loading worked.
      if ((hasExecPriv) && (c == null))
          throw new ClassNotResolvedException(className + " in <" + schema + ">");
      
      if (!hasExecPriv)
          throw new ExecutePermissionException(className + " in <" 
                                                       + schema + ">");
      
      return c;
      }

/**
 * Returns the class for the supplied name in the system schema.
 * @param className  The class name.
 * @return The java class in the system schema.
 */

public static Class classForNameInSystemSchema(String className)
  throws ClassNotFoundException
{
  return classForNameAndSchema(className, DbmsRealm.theSystemSchema);
}

/* After a failed first re-authentication the session falls back to the invalid user. */
static boolean reauthedOnce = false;
/**
 * These are the fixed credentials used for the fallback re-authentication in reauth.
 */
static String invalidUser = "AURORA$ORB$UNAUTHENTICATED";
static String invalidPwd = "INVALID";

public static final int USER_SESSION = 1;
public static final int CALL_SESSION = 2;
public static final int RECURSIVE_SESSION = 3;

/**
 * The UTF-8 converter is created on first use and kept for every later source read.
 */
private static CharsetDecoder sourceChunkBTC;
private static InputStream sourceChunkStream;
/**
 * Source text is read at most 1000 bytes per getSourceChunk call. The two buffers below are sized
 * from this and exist only between initGetSourceChunks and the call that finds the stream
 * exhausted.
 */
private static final int sourceChunkMaxSize = 1000;
private static byte[] sourceChunkByteBuffer;
private static char[] sourceChunkCharBuffer;

public static int reauth (String u, String p, int sessionID)
  throws IllegalArgumentException
{
  // A null user or password still re-authenticates the session as invalidUser with session ID 0
  // before the exception is thrown, and it marks reauthedOnce.
  if ((u==null) || (p == null))
  {
    reauth_(invalidUser, invalidPwd, 0);
    reauthedOnce = true;
    throw new IllegalArgumentException("Invalid user/password");
  }
  int retval = reauth_(u, p, sessionID);
  
  // The fallback to invalidUser happens only on a failed attempt made before any call has set
  // reauthedOnce. Later failures just return the native code, which is returned unchanged in every
  // case.
  if ((retval != 0) && (!reauthedOnce))
    reauth_(invalidUser, invalidPwd, 0);
  reauthedOnce = true;
  return retval;
}

static native int reauth_ (String u, String p, int sessionID);

public static int sessionID (int sessionType)
{
  // Only USER_SESSION, CALL_SESSION and RECURSIVE_SESSION are accepted. Any other value throws
  // IllegalArgumentException before the native call.
  if ((sessionType != USER_SESSION) && (sessionType != CALL_SESSION) &&
    (sessionType != RECURSIVE_SESSION))
    throw new IllegalArgumentException("Null schema supplied");
  return sessionID_ (sessionType);
}

private static native int sessionID_ (int sessionType);

static native boolean hasRole_(int userID, int roleID);
static native boolean isRoleEnabled_(int roleID);

public static boolean isRoleEnabled(int roleid)
{
    return isRoleEnabled_(roleid);
}

public static boolean hasRole(int userid, int roleid)
{
    // Goes through the Schema object for userid rather than calling hasRole_ directly.
    return Schema.lookup(userid).hasRole(roleid);
}

public static boolean hasAuthorization(int userID, int [] requiredIDs)
{
    // Matches on either an equal ID or a held role. For userID 5 and required {3, 5}, hasRole(5,
    // 3) is tried first; if that is false, index 1 matches by equality. An empty array gives
    // false.
    for (int i = 0; i < requiredIDs.length; i++) 
    { 
        int reqd = requiredIDs[i];
        if ((userID == reqd) || hasRole(userID, reqd))
            return true;
    }
    return false;
}

public static boolean hasAuthorization(Schema schema, int [] requiredIDs)
{
    return hasAuthorization(schema.ownerNumber(), requiredIDs);
}

public static boolean setRole(String roleName)
{
    try
    {
        // The role name is first turned into its owner number. An SQLException from that lookup
        // quietly gives false, and any other Throwable is printed and also gives false, so this
        // overload never throws.
        int id = Schema.lookupOwnerNumber(roleName, true, true, true, null);
        return setRole(id);
    }
    catch (SQLException e)
    {
        return false;
    }
    catch (Throwable e)
    {
        e.printStackTrace();
        return false;
    }
}
public static native boolean setRole(int roleid);
  
private static native int pushEffectiveID(int id);
private static native void popEffectiveID(int id);
  
static int pushEffectiveUser(int id)
{
    return pushEffectiveID(id);
}
 
static void popEffectiveUser(int sanity)
{
    popEffectiveID(sanity);
}

  
public static int initGetSourceChunks(String shortName, CHAR schemaName,
                                       String eType)
{
  // Returns -1 when the object is missing or its type is neither 28 nor 29.
  Handle h = Handle.lookup(shortName, schemaName, eType);

  if ((h == null) || 
      ((( h.type()) != 28) &&
       ((h.type()) != 29)))
    return -1;

  // type 29 objects are read through the object they were derived from
  if (h.type() == 29)
  {  
     try
     {
        // A type change during this lookup is treated the same as having no source object.
        h = h.derivedFrom();
     }
     catch (ObjectTypeChangedException ehe)
     {
        h = null;
     }
     if (h == null)
        return -1;
  }
  if (sourceChunkStream != null)
  {
    try
    {
      sourceChunkStream.close();
    }
    catch (IOException e)
    {
    }
    sourceChunkStream = null;
  }
  try
  {
    // The new stream replaces sourceChunkStream, so later getSourceChunk calls read this object.
    // Because the stream and buffers are shared, only one source read can be active at a time.
    sourceChunkStream = h.inputStream();
    if (sourceChunkBTC == null)
        sourceChunkBTC = Charset.forName("UTF8").newDecoder();

    sourceChunkByteBuffer = new byte[sourceChunkMaxSize];
    // The char buffer is sized for the largest decode of a full byte buffer, 1000 times
    // maxCharsPerByte chars.
    sourceChunkCharBuffer = 
        new char[sourceChunkMaxSize * (int) sourceChunkBTC.maxCharsPerByte()];
    // available() gives the number of bytes readable without blocking, which is returned to the
    // caller. An IOException while opening or sizing the stream yields -1.
    return sourceChunkStream.available();
  }
  catch (IOException e)
  {
    if (sourceChunkStream != null)
    {
      try
      {
        sourceChunkStream.close();
      }
      catch (IOException ce)
      {
      }
      sourceChunkStream = null;
    }
    return -1;
  }
}
  

public static CHAR getSourceChunk()
{
  // Before initGetSourceChunks, or after the stream has been drained and closed, this returns null
  // at once.
  if (sourceChunkStream == null)
    return null;
  try
  {
     int nBytesRead = sourceChunkStream.read(sourceChunkByteBuffer, 0, sourceChunkMaxSize);
     if (nBytesRead > 0)
     {
        // The decoded chars are not returned. Decoding serves only to find how far the bytes
        // form valid UTF-8; a full buffer or an unmappable character leaves nBytesRead as it was.
        ByteBuffer in = ByteBuffer.wrap(sourceChunkByteBuffer, 0, nBytesRead);
        CoderResult result = sourceChunkBTC.reset().decode(in, CharBuffer.wrap(sourceChunkCharBuffer), false);
        if (result.isMalformed() || result.isUnderflow() && in.hasRemaining())
        {
            // Keep only the bytes converted so far and step the stream
            // back so the remaining bytes are read again on the next call.
            int gotToByte = in.position();
            // For example, if 1000 bytes were read and decoding stopped at byte 997, this calls skip(-3)
            // and keeps 997 bytes.
            sourceChunkStream.skip(gotToByte - nBytesRead);
            nBytesRead = gotToByte;
        }
     }
     if (nBytesRead > 0)
     {
         byte[] b = sourceChunkByteBuffer;
         // A short read is copied into an array of exactly that size, while a full 1000-byte read
         // passes the shared buffer itself.
         if (b.length != nBytesRead) {
             b = new byte[nBytesRead];
             System.arraycopy(sourceChunkByteBuffer, 0, b, 0, nBytesRead);
         }

         // convert from UTF-8 (-3) to character set -4
         OracleRaw dbCharBytes = 
             convertCharSets(new OracleRaw(b), -3, -4);

         // The converted bytes are wrapped in a CHAR with a null character set.
         return new CHAR(dbCharBytes.getOracleBytes(), null);
     }
  }
  catch (IOException e)
  { 
  }
  
  try
  {
    // This point is reached at end of stream, when no bytes remain after conversion, or on an
    // IOException. The stream is closed and all source state cleared, so the next call returns
    // null.
    sourceChunkStream.close();
  }
  catch (IOException e)
  {
  }
  sourceChunkStream = null;
  sourceChunkByteBuffer = null;
  sourceChunkCharBuffer = null;
  return null;
}

public static String derivedFrom(String shortName, CHAR schemaName,
                                  String eType)
{
  Handle h = Handle.lookup(shortName, schemaName, eType);
  // Only objects of type 29 or 30 are followed to their source; other types and missing objects
  // give null.
  if ((h == null) || 
      (( (h.type()) != 30) &&
       ((( h.type()) != 29))))
    return null;

    try
    {
        h = h.derivedFrom();
    }
    catch (ObjectTypeChangedException ehe)
    {
        h = null;
    }
  if (h == null)
    return null;

  // The source object's name is converted back to its short form.
  return shortName(h.name());
}

public static CHAR resolver(String shortName, CHAR schemaName,
                             String eType)
{
  Handle h = Handle.lookup(shortName, schemaName, eType);

  Resolver r = null;
  // Only objects of type 28 or 29 are examined; other types and missing objects give null.
  if ((h == null) || 
      (( (h.type()) != 28) &&
       ((( h.type()) != 29))))
    return null;

   try
    {
        r = h.resolver();
    }
    catch (ObjectTypeChangedException e)
    {
        System.err.println(e.getMessage());
        e.printStackTrace();
        return null;
    }

    // An object without a resolver is reported as "default". An SQLException while building the
    // CHAR gives null.
    try
    {
        // drop the first 8 characters of the resolver's string form
        return new CHAR((r == null) ? "default" :
                        r.toString().substring(8), null);
    }
    catch (SQLException e)
    {
        return null;
    }
}

/**
 * One lookup path serves both fixedInInstance and setFixedInInstance. With doSet the flag is
 * written and false is returned; otherwise the current flag is read. A missing object gives false,
 * and a KGEException is printed and also gives false.
 */
private static boolean fixedInInstanceImpl (String shortName, CHAR schemaName,
                                            String eType, boolean doSet, boolean newValue)
{
  Handle h = Handle.lookup(shortName, schemaName, eType);
  boolean result = false;
  if (h != null)
    try
    {
       if (doSet)
           h.setFixedInInstance(newValue);
        else 
            result = h.fixedInInstance();
    }
    catch (KGEException e)
    {
      System.err.println(e.getMessage());
      e.printStackTrace();
    }
  return result;
}


public static boolean fixedInInstance(String shortName, CHAR schemaName,
                                       String type)
{
    return fixedInInstanceImpl(shortName, schemaName, type, false, false); 
}

public static void setFixedInInstance(String shortName, CHAR schemaName,
                                       String type, boolean newValue)
{
    fixedInInstanceImpl(shortName, schemaName, type, true, newValue);
}

/**
 * Works like fixedInInstanceImpl, but the object is always looked up with type CLASS. The set path
 * only turns predigestion off and takes no value.
 */
private static boolean predigestedImpl(String shortName, CHAR schemaName, boolean doSet)
{
  Handle h = Handle.lookup(shortName, schemaName, "CLASS");
  boolean result = false;
  if (h != null)
  {
    try
    {
      if (doSet)
          h.setPredigestionOff();
      else 
          result = h.predigested();
    }
    catch (KGEException e)
    {
      System.err.println(e.getMessage());
      e.printStackTrace();
    }
  }
  return result;
}

public static boolean predigested(String shortName, CHAR schemaName)
{
    return predigestedImpl(shortName, schemaName, false);
}

public static void setPredigestionOff(String shortName, CHAR schemaName)
{
    predigestedImpl(shortName, schemaName, true);
}

/**
 * Sets/revokes execute privilege on the named object for the grantee schema.
 * @param objectName       The name of the object.
 * @param containingSchema The schema containing the object.
 * @param eType            The type of the object.
 * @param granteeSchema    The grantee schema.
 * @param doGrant          True for grant and false for revoke.
 */

public static void setExecutePrivilege(String objectName, CHAR containingSchema,
                                       String eType, CHAR granteeSchema,
                                       boolean doGrant)
{
  Handle h = Handle.lookup(objectName, containingSchema, eType);
  Schema grantee = Schema.lookup(granteeSchema);
  // If either the object or the grantee schema cannot be found, nothing happens and no error is
  // reported. A KGEException from the grant or revoke is printed, not thrown.
  if ((h != null) && (grantee != null))
  {
    try
    {
      if (doGrant)
        h.grantExecutePrivilege(grantee);
      else
        h.revokeExecutePrivilege(grantee);
    }
    catch (KGEException e)
    {
      System.err.println(e.getMessage());
      e.printStackTrace();
    }
  }
}

public static void setOutput(int bufferSize)
  throws SQLException, IOException
{
  // setOutput and setStreams behave identically; both pass the buffer size to
  // OracleDBMSOutputStream.setStreams.
  OracleDBMSOutputStream.setStreams(bufferSize);
}

/**
 * Sets up System.out and System.err through OracleDBMSOutputStream with
 * the given buffer size.
 */
public static void setStreams(int bufferSize)
  throws IOException, SQLException
{
  OracleDBMSOutputStream.setStreams(bufferSize);
}

/**************
 * ENCRYPTED PASSWORD
 **************/

/**
 * Returns the encrypted password of the designated user.
 *
 * @param userName the name of the user whose password is being requested.
 */
public static native byte[] _native_getEncryptedPassword(String userName);

/**************
 * LANGUAGE AND TERRITORY
 **************/

private static native void langAndTerr(String[] results);

/**
 * Fills the input parameter with the NLS_LANGUAGE and NLS_TERRITORY session
 * parameter settings in that order.
 */
public static void getLangAndTerr(String[] results)
{
    langAndTerr(results);
}

public static native int[] grantedRoles( int userid, boolean inclusive );

/***************
 * KPRB STATEMENT ALLOCATION MODE
 ***************/

public final static int KPRB_STATEMENTS_USE_UGA = 0;
public final static int KPRB_STATEMENTS_USE_CGA = 1;
public final static int NEXT_KPRB_STATEMENT_USES_CGA = 2;

public static native int getKPRBStatementAllocationMode();
public static native void setKPRBStatementAllocationMode(int mode);

} /* class DbmsJava */
