/*
 * Holds a fixed catalogue of target macro names that the code generator uses for Java primitive
 * operations. It covers two-operand arithmetic, comparison and bitwise forms, comparisons against
 * a literal zero, unary negation, and conversions between the four numeric types. The two-operand
 * operations are ExpressionInstructionTargetForm objects built from a macro name, the number 2 and
 * an entry of opNames, while the rest are plain Identifiers. Every field is static and is created
 * once, in the order written, when the class is initialised. Each name gives the operation and
 * then the operand types, with int written as EOSB4, long as EOSB8, float as EOFLOAT and double as
 * EODOUBLE.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Identifier;

/**
 * Extending MossName and implementing Constants lets the field initialisers call make and read
 * opNames without qualification, and the class declares no instance members of its own.
 */
public class EoMacro extends MossName implements Constants {

    /**
     * Each group of four forms covers int, long, float and double for one operation and passes the
     * same opNames entry, so within a group only the macro name changes, and every two-operand
     * form here passes 2 as its second argument.
     */
    static InstructionTargetForm addIntInt = new ExpressionInstructionTargetForm("EOADD_EOSB4_EOSB4", 2, opNames[29]);
    static InstructionTargetForm addLongLong = new ExpressionInstructionTargetForm("EOADD_EOSB8_EOSB8", 2, opNames[29]);
    static InstructionTargetForm addFloatFloat = new ExpressionInstructionTargetForm("EOADD_EOFLOAT_EOFLOAT", 2, opNames[29]);
    static InstructionTargetForm addDoubleDouble = new ExpressionInstructionTargetForm("EOADD_EODOUBLE_EODOUBLE", 2, opNames[29]);
    
    /**
     * Subtraction has its own shared opNames entry, so changing that index changes the operator
     * entry for all four types together.
     */
    static InstructionTargetForm subIntInt = new ExpressionInstructionTargetForm("EOSUB_EOSB4_EOSB4", 2, opNames[30]);
    static InstructionTargetForm subLongLong = new ExpressionInstructionTargetForm("EOSUB_EOSB8_EOSB8", 2, opNames[30]);
    static InstructionTargetForm subFloatFloat = new ExpressionInstructionTargetForm("EOSUB_EOFLOAT_EOFLOAT", 2, opNames[30]);
    static InstructionTargetForm subDoubleDouble = new ExpressionInstructionTargetForm("EOSUB_EODOUBLE_EODOUBLE", 2, opNames[30]);
    
    /**
     * Multiplication passes index 33, which is higher than the division and remainder indices
     * below, so the source order of the groups does not follow the index order.
     */
    static InstructionTargetForm mulIntInt = new ExpressionInstructionTargetForm("EOMUL_EOSB4_EOSB4", 2, opNames[33]);
    static InstructionTargetForm mulLongLong = new ExpressionInstructionTargetForm("EOMUL_EOSB8_EOSB8", 2, opNames[33]);
    static InstructionTargetForm mulFloatFloat = new ExpressionInstructionTargetForm("EOMUL_EOFLOAT_EOFLOAT", 2, opNames[33]);
    static InstructionTargetForm mulDoubleDouble = new ExpressionInstructionTargetForm("EOMUL_EODOUBLE_EODOUBLE", 2, opNames[33]);
    
    /**
     * Division and remainder are separate groups with separate opNames entries, and the float and
     * double remainder forms are named in the same way as the integer ones.
     */
    static InstructionTargetForm divIntInt = new ExpressionInstructionTargetForm("EODIV_EOSB4_EOSB4", 2, opNames[31]);
    static InstructionTargetForm divLongLong = new ExpressionInstructionTargetForm("EODIV_EOSB8_EOSB8", 2, opNames[31]);
    static InstructionTargetForm divFloatFloat = new ExpressionInstructionTargetForm("EODIV_EOFLOAT_EOFLOAT", 2, opNames[31]);
    static InstructionTargetForm divDoubleDouble = new ExpressionInstructionTargetForm("EODIV_EODOUBLE_EODOUBLE", 2, opNames[31]);
    
    static InstructionTargetForm remIntInt = new ExpressionInstructionTargetForm("EOREM_EOSB4_EOSB4", 2, opNames[32]);
    static InstructionTargetForm remLongLong = new ExpressionInstructionTargetForm("EOREM_EOSB8_EOSB8", 2, opNames[32]);
    static InstructionTargetForm remFloatFloat = new ExpressionInstructionTargetForm("EOREM_EOFLOAT_EOFLOAT", 2, opNames[32]);
    static InstructionTargetForm remDoubleDouble = new ExpressionInstructionTargetForm("EOREM_EODOUBLE_EODOUBLE", 2, opNames[32]);
    
    /**
     * The comparison groups come next, one per operator, and each passes a different opNames entry
     * from 19 to 24.
     */
    static InstructionTargetForm eqIntInt = new ExpressionInstructionTargetForm("EOEQ_EOSB4_EOSB4", 2, opNames[20]);
    static InstructionTargetForm eqLongLong = new ExpressionInstructionTargetForm("EOEQ_EOSB8_EOSB8", 2, opNames[20]);
    static InstructionTargetForm eqFloatFloat = new ExpressionInstructionTargetForm("EOEQ_EOFLOAT_EOFLOAT", 2, opNames[20]);
    static InstructionTargetForm eqDoubleDouble = new ExpressionInstructionTargetForm("EOEQ_EODOUBLE_EODOUBLE", 2, opNames[20]);
    
    /**
     * Inequality uses a lower opNames index than equality, so a loop over these fields in index
     * order would not match their source order.
     */
    static InstructionTargetForm neIntInt = new ExpressionInstructionTargetForm("EONE_EOSB4_EOSB4", 2, opNames[19]);
    static InstructionTargetForm neLongLong = new ExpressionInstructionTargetForm("EONE_EOSB8_EOSB8", 2, opNames[19]);
    static InstructionTargetForm neFloatFloat = new ExpressionInstructionTargetForm("EONE_EOFLOAT_EOFLOAT", 2, opNames[19]);
    static InstructionTargetForm neDoubleDouble = new ExpressionInstructionTargetForm("EONE_EODOUBLE_EODOUBLE", 2, opNames[19]);
    
    
    /**
     * Greater-than, less-than, greater-or-equal and less-or-equal follow, each with all four
     * types.
     */
    static InstructionTargetForm gtIntInt = new ExpressionInstructionTargetForm("EOGT_EOSB4_EOSB4", 2, opNames[22]);
    static InstructionTargetForm gtLongLong = new ExpressionInstructionTargetForm("EOGT_EOSB8_EOSB8", 2, opNames[22]);
    static InstructionTargetForm gtFloatFloat = new ExpressionInstructionTargetForm("EOGT_EOFLOAT_EOFLOAT", 2, opNames[22]);
    static InstructionTargetForm gtDoubleDouble = new ExpressionInstructionTargetForm("EOGT_EODOUBLE_EODOUBLE", 2, opNames[22]);

    static InstructionTargetForm ltIntInt = new ExpressionInstructionTargetForm("EOLT_EOSB4_EOSB4", 2, opNames[24]);
    static InstructionTargetForm ltLongLong = new ExpressionInstructionTargetForm("EOLT_EOSB8_EOSB8", 2, opNames[24]);
    static InstructionTargetForm ltFloatFloat = new ExpressionInstructionTargetForm("EOLT_EOFLOAT_EOFLOAT", 2, opNames[24]);
    static InstructionTargetForm ltDoubleDouble = new ExpressionInstructionTargetForm("EOLT_EODOUBLE_EODOUBLE", 2, opNames[24]);

    static InstructionTargetForm geIntInt = new ExpressionInstructionTargetForm("EOGE_EOSB4_EOSB4", 2, opNames[21]);
    static InstructionTargetForm geLongLong = new ExpressionInstructionTargetForm("EOGE_EOSB8_EOSB8", 2, opNames[21]);
    static InstructionTargetForm geFloatFloat = new ExpressionInstructionTargetForm("EOGE_EOFLOAT_EOFLOAT", 2, opNames[21]);
    static InstructionTargetForm geDoubleDouble = new ExpressionInstructionTargetForm("EOGE_EODOUBLE_EODOUBLE", 2, opNames[21]);

    static InstructionTargetForm leIntInt = new ExpressionInstructionTargetForm("EOLE_EOSB4_EOSB4", 2, opNames[23]);
    static InstructionTargetForm leLongLong = new ExpressionInstructionTargetForm("EOLE_EOSB8_EOSB8", 2, opNames[23]);
    static InstructionTargetForm leFloatFloat = new ExpressionInstructionTargetForm("EOLE_EOFLOAT_EOFLOAT", 2, opNames[23]);
    static InstructionTargetForm leDoubleDouble = new ExpressionInstructionTargetForm("EOLE_EODOUBLE_EODOUBLE", 2, opNames[23]);

  
    /* Comparisons against zero get their own names, so no temporary
     * is generated for the 0 operand.
     */
    
    static Identifier eqIntZero = make("EOEQ_EOSB4_ZERO");     // don't pass  the 0 down stack
    /**
     * Among the zero names, only int has one for every comparison operator; long has only
     * equality, and float and double have only greater-than and less-than.
     */
    static Identifier eqLongZero = make("EOEQ_EOSB8_ZERO");

    /**
     * Like the equality name above, this is a one-operand name with no zero passed.
     */
    static Identifier neIntZero = make("EONE_EOSB4_ZERO");    // don't pass  the 0 down stack

    /**
     * The zero names are Identifiers from make rather than target forms, so they carry no operand
     * count and no opNames entry.
     */
    static Identifier gtIntZero = make("EOGT_EOSB4_ZERO");
    static Identifier gtFloatZero = make("EOGT_EOFLOAT_ZERO");
    static Identifier gtDoubleZero = make("EOGT_EODOUBLE_ZERO");
  
    /**
     * Less-than against zero exists for int, float and double, the same three types as
     * greater-than.
     */
    static Identifier ltIntZero = make("EOLT_EOSB4_ZERO");
    static Identifier ltFloatZero = make("EOLT_EOFLOAT_ZERO");
    static Identifier ltDoubleZero = make("EOLT_EODOUBLE_ZERO");
  
    /**
     * Greater-or-equal and less-or-equal against zero exist only for int.
     */
    static Identifier geIntZero = make("EOGE_EOSB4_ZERO");
  
    static Identifier leIntZero = make("EOLE_EOSB4_ZERO");
  
 
    /**
     * The bitwise groups follow the same four-type pattern as the arithmetic groups, including
     * names for float and double operands.
     */
    static InstructionTargetForm bitorIntInt = new ExpressionInstructionTargetForm("EOOR_EOSB4_EOSB4", 2, opNames[16]);
    static InstructionTargetForm bitorLongLong = new ExpressionInstructionTargetForm("EOOR_EOSB8_EOSB8", 2, opNames[16]);
    static InstructionTargetForm bitorFloatFloat = new ExpressionInstructionTargetForm("EOOR_EOFLOAT_EOFLOAT", 2, opNames[16]);
    static InstructionTargetForm bitorDoubleDouble = new ExpressionInstructionTargetForm("EOOR_EODOUBLE_EODOUBLE", 2, opNames[16]);
    
    /**
     * Exclusive-or uses the opNames entry between the one for or and the one for and.
     */
    static InstructionTargetForm bitxorIntInt = new ExpressionInstructionTargetForm("EOXOR_EOSB4_EOSB4", 2, opNames[17]);
    static InstructionTargetForm bitxorLongLong = new ExpressionInstructionTargetForm("EOXOR_EOSB8_EOSB8", 2, opNames[17]);
    static InstructionTargetForm bitxorFloatFloat = new ExpressionInstructionTargetForm("EOXOR_EOFLOAT_EOFLOAT", 2, opNames[17]);
    static InstructionTargetForm bitxorDoubleDouble = new ExpressionInstructionTargetForm("EOXOR_EODOUBLE_EODOUBLE", 2, opNames[17]);
    
    /**
     * Bitwise and is the last two-operand group, and the next fields switch to plain Identifiers.
     */
    static InstructionTargetForm bitandIntInt = new ExpressionInstructionTargetForm("EOAND_EOSB4_EOSB4", 2, opNames[18]);
    static InstructionTargetForm bitandLongLong = new ExpressionInstructionTargetForm("EOAND_EOSB8_EOSB8", 2, opNames[18]);
    static InstructionTargetForm bitandFloatFloat = new ExpressionInstructionTargetForm("EOAND_EOFLOAT_EOFLOAT", 2, opNames[18]);
    static InstructionTargetForm bitandDoubleDouble = new ExpressionInstructionTargetForm("EOAND_EODOUBLE_EODOUBLE", 2, opNames[18]);

    
  /* TODO: might want to add Bitnot, to use the "secret" ^ -1 */
  
  
    public static Identifier negInt = Identifier.lookup("EONEG_EOSB4");
    /**
     * The negation names, negInt included, are public Identifiers from Identifier.lookup, unlike
     * the package-private forms above, so code outside this package can refer to them directly.
     */
    public static Identifier negLong = Identifier.lookup("EONEG_EOSB8");
    public static Identifier negFloat = Identifier.lookup("EONEG_EOFLOAT");
    public static Identifier negDouble = Identifier.lookup("EONEG_EODOUBLE");


    /**
     * The conversion names read SOURCE_TO_TARGET, with three per source type and twelve in all,
     * for example convertLongInt is EOSB8_TO_EOSB4.
     */
    public static Identifier convertIntLong = Identifier.lookup("EOSB4_TO_EOSB8");
    public static Identifier convertIntFloat = Identifier.lookup("EOSB4_TO_EOFLOAT");
    public static Identifier convertIntDouble = Identifier.lookup("EOSB4_TO_EODOUBLE");
    
    /**
     * The long-to-int name here is the narrowing counterpart of convertIntLong above.
     */
    public static Identifier convertLongInt = Identifier.lookup("EOSB8_TO_EOSB4");
    public static Identifier convertLongFloat = Identifier.lookup("EOSB8_TO_EOFLOAT");
    public static Identifier convertLongDouble = Identifier.lookup("EOSB8_TO_EODOUBLE");
    
    /**
     * Float conversions go to int, long and double, and none converts float to float.
     */
    public static Identifier convertFloatInt = Identifier.lookup("EOFLOAT_TO_EOSB4");
    public static Identifier convertFloatLong = Identifier.lookup("EOFLOAT_TO_EOSB8");
    public static Identifier convertFloatDouble = Identifier.lookup("EOFLOAT_TO_EODOUBLE");
    
    /**
     * Double conversions close the table, and each of the four types appears as a source exactly
     * once per other type.
     */
    public static Identifier convertDoubleInt = Identifier.lookup("EODOUBLE_TO_EOSB4");
    public static Identifier convertDoubleLong  = Identifier.lookup("EODOUBLE_TO_EOSB8");
    public static Identifier convertDoubleFloat = Identifier.lookup("EODOUBLE_TO_EOFLOAT");
  

  // TODO: we need a number of new safe cast variants that check for overflow, etc: from Int to short, from
  // Float to int, etc.: Are these only EO level macros?
  

  /** a bad name if it eventually sees the light of day */
  
  public static Identifier badName = Identifier.lookup("JTC_BAD_EO_NAME");
}
