package oracle.aurora.server.tools.loadjava;

public interface LoadJavaConstants {
  // CLASS is used to process files that are recognized as class files.
  static final int CLASS = 29;

  // SOURCE is used to process files recognized as sources.
  static final int SOURCE = 28;

  // RESOURCE is used to process all files that are neither recognized
  // as class files or sources.
  static final int RESOURCE = 30;

  // SQLJSER is used to process SQLJ serialized profiles.
  static final int SQLJSER = 1003;

  /**
   * Type codes above BIG (1001 to 1004) are types that exist only in this tool, apart from the
   * three base types.
   */
  static final int BIG = 1000;

  // DEPLOYFILE is used to indicate that the file is a deployment file.
  static final int DEPLOYFILE = 1001;

  // JARFILE is used to indicate that the object should be treated
  // as a jar file.
  static final int JARFILE = 1002;

  // ERROROBJECT is used to indicate an object that could not be created.
  static final int ERROROBJECT = 1004;

  // status values
  static final int INVALID = 0;
  static final int VALID = 1;
  static final int ALWAYS_VALID = 2;
  static final int MISSING = 3;

  /**
   * Names under this prefix are recognized as deploy names by the classifier and marked -invoke.
   */
  static final String deployPrefix = "oracle/aurora/deploy/";
}
