/*
 * Declares the message generator's command-line options for the inherited Options parser and reads
 * the -package value through its getString lookup.
 */
package oracle.aurora.genmsg;

import oracle.aurora.util.tools.Options;

class GenMsgOptions extends Options {
  GenMsgOptions() {
    this(null);
  }

  

  GenMsgOptions(Options defaultOpts) {
    super(oneList, twoList, substList, expandList, defaultOpts);
  }

  /**
   * Each option list passed to Options is terminated by a null entry; substList and expandList
   * hold only that terminator.
   */
  private static String[] oneList = {"-verbose", null};

  private static String[] twoList = {"-package", "-outfile", null};

  private static String[] substList = {null};

  private static String[] expandList = {null};

  String getPackage() {
    return getString("-package");
  }

}
