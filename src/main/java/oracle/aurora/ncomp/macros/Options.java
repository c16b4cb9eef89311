package oracle.aurora.ncomp.macros;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.ParserExtensionPackage;
import oracle.aurora.ncomp.javac.RebindingBatchParser;
import oracle.aurora.ncomp.javac.StatementStack;

/**
 * Command-line option macros: each option or switch expands to its test on getArgv()[i] and
 * queues its usage line, which the usage-info macros later emit (JasperConfiguration's
 * parseCommandLineOption and usage are written in the expanded form).
 */
public class Options extends ParserExtensionPackage
{
  private String DEF_STRING_OPTION_Statement;
  private String DEF_STRING_OPTION_WITH_DFLT_Statement;
  private String DEF_TEXT_OPTION_Statement;
  private String Def_option_Statement;
  private String Def_switch_Statement;
  private String Def_usage_info_Statement;
  private String Def_lookup_switch_Expression;
  private String Def_usage_info_method_SourceField;

  /**
   * An option name and its padding fill this many columns of a usage line.
   */
  static String filler = "                     ";

  public Options() {
  }

  public ParserExtensionPackage init(RebindingBatchParser p) {
    super.init(p);
    new DEF_STRING_OPTION_Statement().init(makeName("DEF_STRING_OPTION"), this);
    new DEF_STRING_OPTION_WITH_DFLT_Statement().init(makeName("DEF_STRING_OPTION_WITH_DFLT"), this);
    new DEF_TEXT_OPTION_Statement().init(makeName("DEF_TEXT_OPTION"), this);
    new Def_option_Statement().init(makeName("DEF_OPTION"), this);
    new Def_switch_Statement().init(makeName("DEF_SWITCH"), this);
    new Def_usage_info_Statement().init(makeName("DEF_USAGE_INFO"), this);
    new Def_lookup_switch_Expression().init(makeName("DEF_LOOKUP_SWITCH"), this);
    new Def_usage_info_method_SourceField().init(makeName("DEF_USAGE_INFO_METHOD"), this);
    return this;
  }

  /**
   * The spaces that follow an option name in its usage line; a name as wide as the filler or
   * wider gets one.
   */
  static String trailingPad(Identifier name) {
    int length = name.toString().length();
    return (length < filler.length()) ? filler.substring(length) : " ";
  }

  // The usage lines queued by the option and switch macros, in source order
  private StatementStack usagePrintOuts = null;

  public StatementStack getUsagePrintOuts() {
    if (usagePrintOuts == null)
      usagePrintOuts = new StatementStack(10);
    return usagePrintOuts;
  }

  public void setUsagePrintOuts(StatementStack usagePrintOuts) {
    this.usagePrintOuts = usagePrintOuts;
  }
}
