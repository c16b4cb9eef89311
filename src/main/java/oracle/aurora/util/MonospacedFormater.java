package oracle.aurora.util;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * This class has been defined to make it easy to produce
 * data tables which appear well-formed using monospaced
 * fonts. All fields which are formated are padded
 * so that the ends of their integer parts line up together
 * vertically, yielding right-justified tables.
 */

public class MonospacedFormater {

    /**
     * Construct a MonospacedFormater to handle fields of
     * widths <code>intWidth</code> and <code>deciWidth</code>,
     * using the default locale.
     * @see MonospacedFormater#MonospacedFormater(int, int, Locale)
     */
    public MonospacedFormater(int intWidth, int deciWidth)
    {
	intFormat = NumberFormat.getNumberInstance();
	doubleFormat = NumberFormat.getNumberInstance();
         
        this.intWidth = intWidth;
        this.deciWidth = deciWidth;
        init();
   }

    /**
     * Construct a MonospacedFormater to handle ints (longs) and doubles.
     * @param intWidth    The maximum number of integer digits to format
     * @param deciWidth   The number of fraction digits of formatted doubles
     * @param locale      The locale to use
     */

    public MonospacedFormater(int intWidth, int deciWidth, Locale locale)
    {
	intFormat = NumberFormat.getNumberInstance(locale);
	doubleFormat = NumberFormat.getNumberInstance(locale);

        this.intWidth = intWidth;
        this.deciWidth = deciWidth;
        init();
    }

    /**
     * Called by both constructors after the widths are set, because it reads intWidth and
     * deciWidth.
     */
    protected void init()
    {
	intFormat.setMaximumIntegerDigits(intWidth);
	intFormat.setGroupingUsed(false);

	doubleFormat.setMaximumIntegerDigits(intWidth);
	doubleFormat.setGroupingUsed(false);
	doubleFormat.setMaximumFractionDigits(deciWidth);
	// Setting the minimum to the same width keeps trailing zeros, so every double has exactly
	// deciWidth fraction digits.
	doubleFormat.setMinimumFractionDigits(deciWidth);

	// One FieldPosition is shared by every format call, so an instance is not safe for concurrent
	// use.
	fpos = new FieldPosition(0);
    }

    /**
     * Format a long into a string which line-ups well
     * with strings formatted with the same instance.
     */
    public String format(long lval)
    {
        int i;
	
	StringBuffer sbuf = new StringBuffer();
	intFormat.format(lval, sbuf, fpos);
	
	// The padding count is taken from the end index that format just set. For example, with
	// intWidth 5 and a result ending at index 2, three spaces go in front.
	for (i = 0; i < intWidth - fpos.getEndIndex(); i++)
	    sbuf.insert(i, ' ');
	
	return sbuf.toString();
    }

    /**
     * Format a double into a string which line-ups well
     * with strings formatted with the same instance.
     */
    public String format(double dval)
    {
        int i;
	
	StringBuffer sbuf = new StringBuffer();
	doubleFormat.format(dval, sbuf, fpos);
	
	// Padding is based on the end index of field 0 (the integer field), so decimal points line up
	// across rows.
	for (i = 0; i < intWidth - fpos.getEndIndex(); i++)
	    sbuf.insert(i, ' ');
	
	return sbuf.toString();
    }
    
    /**
     * Expects args: intWidth, deciWidth, an int to format, and a double to format.
     */
    public static void main(String args[])
    {
	MonospacedFormater f = new MonospacedFormater(
	    Integer.parseInt(args[0]),
	    Integer.parseInt(args[1]));

	System.out.println("  formatted  int: " +
	    f.format(Integer.parseInt(args[2])));
	System.out.println("formatted double: " +
	    f.format(Double.parseDouble(args[3])));
    }

    NumberFormat intFormat;
    NumberFormat doubleFormat;
    int intWidth;
    int deciWidth;
    FieldPosition fpos;
}
